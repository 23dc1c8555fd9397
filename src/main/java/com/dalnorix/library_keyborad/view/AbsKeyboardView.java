/*
 * Base view for keyboards that hold a key list and a typeface. It also carries two long-press
 * timing values with getters and setters. SimpleKeyboardView passes longPressTime to postDelayed,
 * so the value is in milliseconds.
 */
package com.dalnorix.library_keyborad.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dalnorix.library_keyborad.key.BaseKey;

import java.util.ArrayList;

/**
 * Descriptions：键盘view的抽象
 */

public abstract class AbsKeyboardView extends View{

    // 长按多少时间后触发onKeyLongClick，以及之后重复触发的间隔
    public int longPressTime = 500;
    public int longPressDuration = 100;

    public AbsKeyboardView(Context context) {
        super(context);
    }

    public AbsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLongPressTime() {
        return longPressTime;
    }

    /**
     * SimpleKeyboardView reads this value at the start of each press, so a change affects the next
     * press only.
     */
    public void setLongPressTime(int longPressTime) {
        this.longPressTime = longPressTime;
    }

    public int getLongPressDuration() {
        return longPressDuration;
    }

    public void setLongPressDuration(int longPressDuration) {
        this.longPressDuration = longPressDuration;
    }

    /**
     * The implementation draws and hit-tests the list it is given.
     */
    public abstract void setKeys(ArrayList<BaseKey> keys);

    public abstract void setTypeface(Typeface typeface);
}
