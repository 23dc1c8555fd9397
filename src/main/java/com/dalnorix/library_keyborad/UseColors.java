/*
 * Holds shared color ints, some taken from android.graphics.Color and some parsed once from hex
 * strings when the class loads.
 */
package com.dalnorix.library_keyborad;

import android.graphics.Color;

/**
 * 键盘背景颜色 BG
 * 功能按键背景颜色 Gray
 */
public class UseColors {
    public static final int ColorBlack = Color.BLACK;
    public static final int ColorWhite = Color.WHITE;
    public static final int ColorDkGray = Color.DKGRAY;
    public static final int ColorGray = Color.parseColor("#adb5be");
    public static final int ColorBlue = Color.parseColor("#399dfd");
    public static final int ColorBG = Color.parseColor("#D7D4CA");
}
