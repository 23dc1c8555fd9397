/*
 * Holds the ordered keyboard list, the current keyboard, the managed EditTexts and the done-key
 * label, and pushes the current keyboard's keys to a single AbsKeyboardView. Keyboards are added
 * first, then showKeyboard picks one by index. resetSize and setLastBtText act on every keyboard,
 * and the label is applied again whenever a keyboard is shown or resized.
 */
package com.dalnorix.library_keyborad;

import android.util.Log;
import android.widget.EditText;

import com.dalnorix.library_keyborad.keyboard.AbsKeyboard;
import com.dalnorix.library_keyborad.view.AbsKeyboardView;

import java.util.ArrayList;

public class KeyboardController {


    protected ArrayList<AbsKeyboard> keyboards;
    protected AbsKeyboardView keyBoardView;
    protected OnDoneClickListener onDoneClickListener;
    /**
     * Fields that key output targets; subclasses act on whichever of them has focus.
     */
    protected ArrayList<EditText> mEditTexts;

    /**
     * The last added keyboard until showKeyboard or a switch replaces it.
     */
    protected AbsKeyboard currentKeyboard;

    protected String TAG = "KeyboardController";

    protected int mHeight, mWidth;

    /**
     * Null until set; once set, it is applied again on every show and resize.
     */
    protected String lastBtText;


    public KeyboardController(AbsKeyboardView keyBoardView, int mHeight, int mWidth) {
        this.mHeight = mHeight;
        this.mWidth = mWidth;
        keyboards = new ArrayList<>();
        mEditTexts = new ArrayList<>();
        this.keyBoardView = keyBoardView;
    }

    public void removeEditText(EditText editText) {
        if (mEditTexts != null) {
            mEditTexts.remove(editText);
        }
    }

    public void addEditText(EditText editText) {
        if (mEditTexts != null) {
            mEditTexts.add(editText);
        }
    }

    public boolean hasEditText() {
        return mEditTexts != null && mEditTexts.size() > 0;
    }

    public void setOnDoneClickListener(OnDoneClickListener listener) {
        this.onDoneClickListener = listener;
    }

    /**
     * Does nothing when the size is unchanged, and stores the new size only after every keyboard
     * has been resized and the view invalidated.
     */
    public void resetSize(int mHeight, int mWidth) {
        if (mWidth != this.mWidth || this.mHeight != mHeight) {
            for (AbsKeyboard keyboard : keyboards) {
                keyboard.resetKeySize(mHeight, mWidth);
                if (lastBtText != null) {
                    keyboard.setBtDoneText(lastBtText);
                }
            }
            keyBoardView.invalidate();

            this.mWidth = mWidth;
            this.mHeight = mHeight;
        }
    }

    public void setLastBtText(String str) {
        lastBtText = str;
        for (AbsKeyboard keyboard : keyboards) {
            keyboard.setBtDoneText(str);
        }
        keyBoardView.invalidate();
    }

    /**
     * Each add also makes the keyboard current, but its keys reach the view only through
     * showKeyboard or a switch.
     */
    public void addKeyboard(AbsKeyboard keyboard) {
        if (keyboard == null) {
            Log.e(TAG, "键盘为空");
            return;
        }
        keyboards.add(keyboard);
        currentKeyboard = keyboard;
    }

    /**
     * An index at or past the list size is logged and ignored, and the previous keyboard stays in
     * place.
     */
    public void showKeyboard(int defShowKeyboardIndex) {
        if (defShowKeyboardIndex >= keyboards.size()) {
            Log.e(TAG, "键盘集合越界");
            return;
        }
        currentKeyboard = keyboards.get(defShowKeyboardIndex);

        keyBoardView.setKeys(currentKeyboard.getKeys());
        if (lastBtText != null) {
            currentKeyboard.setBtDoneText(lastBtText);
        }
        keyBoardView.invalidate();
    }

    public ArrayList<AbsKeyboard> getKeyboards() {
        return this.keyboards;
    }

    /**
     * Removal leaves currentKeyboard unchanged.
     */
    public void removeKeyboard(int index) {
        if (index >= keyboards.size()) {
            Log.e(TAG, "键盘集合越界");
            return;
        }
        keyboards.remove(index);
    }

    public void removeKeyboard(AbsKeyboard keyboard) {
        keyboards.remove(keyboard);
    }


    /**
     * 完成键点击的外部监听接口
     */
    public interface OnDoneClickListener {
        void onClick(String str);
    }

}
