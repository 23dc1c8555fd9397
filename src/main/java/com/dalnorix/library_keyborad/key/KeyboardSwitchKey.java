/*
 * Carries a target keyboard name and a back flag on an ordinary key, both public fields set after
 * construction.
 */
package com.dalnorix.library_keyborad.key;

import android.graphics.RectF;

/**
 * 切换键盘使用的功能类按键
 */
public class KeyboardSwitchKey extends BaseKey {
    public String newKeyboardName = "";
    public boolean isNeedBack;

    public KeyboardSwitchKey(RectF rectF, Object contentUnPressed, Object contentPressed) {
        super(rectF, contentUnPressed, contentPressed);
    }


}
