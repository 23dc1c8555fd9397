/*
 * The concrete popup, built on a SimpleKeyboardView and a ClickInsideKeyboardController. It
 * creates four keyboards and adds them in a fixed order that sets their indices: Keyboard_num9 is
 * 0, Keyboard_wy 1, Keyboard_en 2 and Keyboard_num 3. The default index 0 therefore opens
 * Keyboard_num9.
 */
package com.dalnorix.library_keyborad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dalnorix.library_keyborad.keyboard.AbsKeyboard;
import com.dalnorix.library_keyborad.keyboard.Keyboard_en;
import com.dalnorix.library_keyborad.keyboard.Keyboard_num;
import com.dalnorix.library_keyborad.keyboard.Keyboard_num9;
import com.dalnorix.library_keyborad.keyboard.Keyboard_wy;
import com.dalnorix.library_keyborad.view.AbsKeyboardView;
import com.dalnorix.library_keyborad.view.SimpleKeyboardView;

public class InputMethodPopWY extends AbsInputMethodPop {

    public InputMethodPopWY(Context context,
                            View parentView, boolean isFocusable,
                            EditText[] editTexts) {
        super(context, parentView, isFocusable, editTexts);
    }

    public InputMethodPopWY(Activity activity,
                            boolean isFocusable,
                            EditText[] editTexts) {
        super(activity, isFocusable, editTexts);
    }

    /**
     * Assigned from initKeyboard while the superclass constructor runs. They have no initializer,
     * so they keep those values when this class's field initialization follows.
     */
    private AbsKeyboard keyboardWy, keyboardEn, keyboardNum, keyboardNum9;

    @Override
    protected AbsKeyboardView createContentView() {
       return new SimpleKeyboardView(mContext);
    }

    @Override
    protected KeyboardController createKeyboardController(AbsKeyboardView contentView, int mHeight, int mWidth) {
        return new ClickInsideKeyboardController(contentView, mHeight, mWidth);
    }

    @Override
    protected void initKeyboard(KeyboardController kbcontroller) {

        // A ClickInsideKeyboardController is passed twice, as both the click and the long-click
        // listener. Any other controller gets keyboards built from only the context and the size.
        if (kbcontroller instanceof ClickInsideKeyboardController) {//如果自己处理点击事件
            ClickInsideKeyboardController controller = (ClickInsideKeyboardController) kbcontroller;
            keyboardWy = new Keyboard_wy(mContext, controller, controller, mHeight, mWidth);
            keyboardEn = new Keyboard_en(mContext, controller, controller, mHeight, mWidth);
            keyboardNum = new Keyboard_num(mContext, controller, controller, mHeight, mWidth);
            keyboardNum9 = new Keyboard_num9(mContext, controller, controller, mHeight, mWidth);
        } else {
            keyboardWy = new Keyboard_wy(mContext, mHeight, mWidth);
            keyboardEn = new Keyboard_en(mContext, mHeight, mWidth);
            keyboardNum = new Keyboard_num(mContext, mHeight, mWidth);
            keyboardNum9 = new Keyboard_num9(mContext, mHeight, mWidth);
        }

        // 数字09
        kbcontroller.addKeyboard( keyboardNum9);
        // 全键盘（库奈提）
        kbcontroller.addKeyboard( keyboardWy);
        // 字符键（数字 全键盘 大写）
        kbcontroller.addKeyboard( keyboardEn);
        //数字点
        kbcontroller.addKeyboard( keyboardNum);

    }

}
