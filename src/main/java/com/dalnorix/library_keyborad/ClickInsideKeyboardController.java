/*
 * Handles key events itself. It registers as the click and long-click listener on each keyboard
 * that lacks one, and writes the tags of common keys into whichever managed field has focus. It
 * carries out function keys: keyboard switching with an optional back link, shift, delete and
 * done. Keyboard state lives in fields inherited from KeyboardController, and each change ends by
 * invalidating the view.
 */
package com.dalnorix.library_keyborad;

import android.text.Editable;
import android.util.Log;
import android.widget.EditText;

import com.dalnorix.library_keyborad.key.BaseKey;
import com.dalnorix.library_keyborad.key.KeyboardSwitchKey;
import com.dalnorix.library_keyborad.key.ShiftKey;
import com.dalnorix.library_keyborad.keyboard.AbsKeyboard;
import com.dalnorix.library_keyborad.view.AbsKeyboardView;

public class ClickInsideKeyboardController extends KeyboardController implements BaseKey.OnKeyClickListener, BaseKey.OnKeyLongClickListener {


    public ClickInsideKeyboardController(AbsKeyboardView keyBoardView, int mHeight, int mWidth) {
        super(keyBoardView, mHeight, mWidth);
    }

    /**
     * Listeners already set on a keyboard are kept; only missing ones are filled in with this
     * controller.
     */
    @Override
    public void addKeyboard(AbsKeyboard keyboard) {
        super.addKeyboard(keyboard);

        if (keyboard.getOnKeyClickListener() == null) {
            keyboard.setOnClickListener(this);
        }
        if (keyboard.getOnKeyLongClickListener() == null) {
            keyboard.setOnLongClickListener(this);
        }
    }

    /**
     * Key types other than common and function are ignored.
     */
    @Override
    public void onClick(AbsKeyboardView kbview, BaseKey key, String tag) {
        switch (key.getKeyType()) {
            case BaseKey.KEY_COMMON:
                outputText(tag);
                break;
            case BaseKey.KEY_FUNC:
                doFunc(key, tag);
                break;
        }
    }

    /**
     * Long-pressing a common key inserts its tag again; the delete tag removes one more character.
     */
    @Override
    public void onLongClick(BaseKey key, String tag) {
        if (key.getKeyType() == BaseKey.KEY_COMMON) {
            outputText(tag);
        }
        // 回删按钮
        if ("delete".equals(tag)) {
            deleteChar(1);
        }

    }

    /**
     * 处理功能键：切换键盘、大小写、退格、完成
     */
    private void doFunc(BaseKey key, String tag) {
        //切换键盘
        if (key instanceof KeyboardSwitchKey) {
            KeyboardSwitchKey switchKey = (KeyboardSwitchKey) key;
            // A back-type switch key first returns to the keyboard recorded as previous and clears
            // that link. For example, a back-type switch from Keyboard_wy records Keyboard_wy on
            // the target keyboard. A back-type switch key pressed there returns to Keyboard_wy.
            if (switchKey.isNeedBack) {//需要记录下前置键盘
                if (currentKeyboard.getPreKeyboard() != null) {
                    AbsKeyboard preKeyboard = currentKeyboard;
                    currentKeyboard = currentKeyboard.getPreKeyboard();
                    preKeyboard.setPreKeyboard(null);
                    keyBoardView.setKeys(currentKeyboard.getKeys());
                    keyBoardView.invalidate();
                    return;
                }
                Log.d(TAG, "未记录前置键盘,进入新键盘");
            }
            // 键盘判断
            for (AbsKeyboard keyboard : keyboards) {
                if (switchKey.newKeyboardName.equals(keyboard.getKeyboardName())) {
                    if (switchKey.isNeedBack) {//需要记录下前置键盘
                        keyboard.setPreKeyboard(currentKeyboard);
                    }
                    switchKeyboard(keyboard);
                    return;
                }
            }
            Log.d(TAG, "没有找到键盘");
        } //大小写切换
        else if (key instanceof ShiftKey) {
            if (currentKeyboard != null) {
                currentKeyboard.shift();
                keyBoardView.invalidate();
            }

        } else if ("delete".equals(tag)) {
            deleteChar(1);
        } else if ("done".equals(tag)) {
            // The text comes from the last focused field in the list, trimmed, or is null when no
            // field has focus.
            if (onDoneClickListener != null) {
                String text = null;
                for (EditText editText : mEditTexts) {
                    if (editText.hasFocus()) {
                        text = editText.getText().toString().trim();
                    }
                }
                onDoneClickListener.onClick(text);
            }
        } else {
            Log.e(TAG, "无法查询到符合的tag，请确认");
        }
    }

    /**
     * Public so callers can switch directly; it also applies the stored done-key label again.
     */
    public void switchKeyboard(AbsKeyboard keyboard) {
        currentKeyboard = keyboard;
        keyBoardView.setKeys(currentKeyboard.getKeys());
        if (lastBtText != null) {
            currentKeyboard.setBtDoneText(lastBtText);
        }
        keyBoardView.invalidate();
    }


    /**
     * Inserts at the selection start; a selected range is left in place and the text goes in
     * before it.
     */
    private void outputText(String text) {
        if (mEditTexts != null) {
            for (EditText editText : mEditTexts) {
                if (editText.hasFocus()) {
                    Editable editable = editText.getText();
                    int start = editText.getSelectionStart();//获取光标位置
                    editable.insert(start, text);
                }
            }
        }
    }

    /**
     * Cursor at 5 with charAmount 1 deletes 4 to 5, and cursor at 1 deletes 0 to 1. A cursor at 0
     * returns from the whole method, so later fields are not checked.
     */
    private void deleteChar(int charAmount) {
        if (mEditTexts != null) {

            for (EditText editText : mEditTexts) {
                if (editText.hasFocus()) {
                    Editable editable = editText.getText();
                    int start = editText.getSelectionStart();//获取光标位置
                    if (start == 0) {
                        return;
                    }
                    if (start > charAmount) {
                        editable.delete(start - charAmount, start);
                    } else {
                        editable.delete(0, start);
                    }

                }
            }
        }
    }
}
