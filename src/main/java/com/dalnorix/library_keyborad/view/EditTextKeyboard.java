/*
 * An EditText that carries one extra int, the number of the keyboard to show for it; the three
 * constructors only pass their arguments through to EditText.
 */
package com.dalnorix.library_keyborad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Descriptions：记住默认键盘的输入框. When it gets focus, AbsInputMethodPop shows its default
 * keyboard: 0 Keyboard_wy, 1 Keyboard_en, 3 Keyboard_num, 4 Keyboard_num9.
 */

public class EditTextKeyboard extends EditText {

    /**
     * Starts at 0, so a field that is never set asks for the first keyboard named above; the
     * setter takes any int and does not check it against those numbers.
     */
    private int defaultKeyboard = 0;

    public EditTextKeyboard(Context context) {
        super(context);
    }

    public EditTextKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getDefaultKeyboard() {
        return defaultKeyboard;
    }

    public void setDefaultKeyboard(int defaultKeyboard) {
        this.defaultKeyboard = defaultKeyboard;
    }
}
