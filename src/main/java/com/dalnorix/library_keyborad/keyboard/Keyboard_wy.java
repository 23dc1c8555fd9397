/*
 * Builds a four-row keyboard and swaps the letter labels when shift is toggled. The constructors
 * load two string arrays from resources, wy_unlock into strwy and wy_lock into strWY. initKeys
 * then appends 26 common keys labelled from strwy in rows of 10, 9 and 7, followed by shift,
 * delete, a "123" switch key, a second switch key, space and done, all to the inherited keys list.
 * shift() depends on that order: the letter keys come first, so key i takes entry i of whichever
 * array is active.
 */
package com.dalnorix.library_keyborad.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;

import com.dalnorix.library.uygur.R;
import com.dalnorix.library_keyborad.UseColors;
import com.dalnorix.library_keyborad.key.BaseKey;
import com.dalnorix.library_keyborad.key.KeyboardSwitchKey;
import com.dalnorix.library_keyborad.key.ShiftKey;

/**
 * Descriptions：维语键盘
 */

public class Keyboard_wy extends AbsKeyboard {
    /**
     * strwy supplies the labels on the first layout and whenever shift is off; strWY supplies them
     * while shift is locked. initKeys needs at least 26 entries in strwy. shift() only relabels
     * positions below each array's length, so a shorter array leaves the later keys as they are.
     */
    private String[] strwy, strWY;

    /**
     * Both constructors fill the label arrays right after the superclass constructor returns; the
     * second one also passes the click and long-click listeners through.
     */
    public Keyboard_wy(Context mContext, int keyboardHeight, int keyboardWidth) {
        super(mContext, keyboardHeight, keyboardWidth);

        strwy = mContext.getResources().getStringArray(R.array.wy_unlock);
        strWY = mContext.getResources().getStringArray(R.array.wy_lock);
    }

    public Keyboard_wy(Context mContext, BaseKey.OnKeyClickListener onKeyClickListener, BaseKey.OnKeyLongClickListener onKeyLongClickListener, int keyboardHeight, int keyboardWidth) {
        super(mContext, onKeyClickListener,onKeyLongClickListener,  keyboardHeight, keyboardWidth);

        strwy = mContext.getResources().getStringArray(R.array.wy_unlock);
        strWY = mContext.getResources().getStringArray(R.array.wy_lock);
    }

    @Override
    protected void initKeys(int keyboardHeight, int keyboardWidth) {

        // The three row loops share i.
        int i;
        /**
         * 初始化每个按键
         */
        for (i = 0; i < 10; i++) {
            // First row: key i is keyCommonWidth wide and starts at half a gap plus i key-plus-gap
            // steps. With mGapHorizontal 10 and keyCommonWidth 90, key 0 spans 5–95 and key 1
            // spans 105–195. The top is one gap down and the bottom is that plus keyHeight.
            RectF mRectF = new RectF(mGapHorizontal / 2 + (keyCommonWidth + mGapHorizontal) * i, mGapVertical,
                    mGapHorizontal / 2 + ((keyCommonWidth * (i + 1)) + (mGapHorizontal * i)),
                    (mGapVertical) + keyHeight);

            // Content in both states and tag come from the same array entry; tag is what shift()
            // rewrites later.
            BaseKey myKey = new BaseKey(mRectF,strwy[i],strwy[i]);
            myKey.tag = strwy[i];
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey,onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            myKey.setKeyRadius(10);
            keys.add(myKey);
        }

        for (i = 0; i < 9; i++) {
            // Second row is shifted right by half a key width. It runs vertically from 2·gap +
            // keyHeight to 2·(gap + keyHeight).
            RectF mRectF = new RectF(mGapHorizontal / 2 + keyCommonWidth / 2 + (keyCommonWidth + mGapHorizontal) * i,
                    (mGapVertical * 2) + keyHeight,
                    mGapHorizontal / 2 + ((keyCommonWidth * (i + 1)) + (mGapHorizontal * i)) + keyCommonWidth / 2,
                    ((mGapVertical) + keyHeight) * 2);

            // Entries 10–18 feed this row, continuing after the first row's ten labels.
            BaseKey myKey = new BaseKey(mRectF,strwy[i + 10],strwy[i + 10]);
            myKey.tag = strwy[i + 10];
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey,onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            myKey.setKeyRadius(10);
            keys.add(myKey);
        }

        for (i = 0; i < 7; i++) {
            // Third row starts after the shift key's width plus one gap, so its seven keys sit
            // between shift and delete.
            RectF mRectF = new RectF(mGapHorizontal / 2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal) * i,
                    (mGapVertical * 3) + (keyHeight * 2),
                    (mGapHorizontal / 2) + keyShiftWidth + (mGapHorizontal * (i + 1)) + (keyCommonWidth * (i + 1)),
                    ((mGapVertical) + keyHeight) * 3);

            // Entries 19–25 complete the 26 common labels; a strwy shorter than 26 throws
            // ArrayIndexOutOfBoundsException here.
            BaseKey myKey = new BaseKey(mRectF,strwy[i + 19],strwy[i + 19]);
            myKey.tag = strwy[i + 19];
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey,onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            myKey.setKeyRadius(10);
            keys.add(myKey);
        }

        RectF mRectF;
        // 初始化shift键
        mRectF = new RectF(mGapHorizontal / 2, (mGapVertical * 3) + (keyHeight * 2),
                (mGapHorizontal / 2) + keyShiftWidth,
                ((mGapVertical) + keyHeight) * 3);

        // Shift sits at the left end of the third row, keyShiftWidth wide, and shows one bitmap
        // per state. It gets no long-click listener, so only a tap reaches the listener.
        Bitmap shiftUnPressedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shift_un);
        Bitmap shiftPressedBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shift_on);
        // shift() finds this key by its ShiftKey type to set and read its lock state.
        BaseKey myKey = new ShiftKey(mRectF,shiftUnPressedBitmap,shiftPressedBitmap);
        myKey.tag = "shift_en";
        myKey.bgColorPressed = Color.WHITE;
        myKey.bgColorUnPressed = UseColors.ColorGray;
        myKey.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKey,onKeyClickListener);
        myKey.setKeyRadius(10);
        // At 0.5, SimpleKeyboardView scales the bitmap down to at most half the key's width and
        // height.
        myKey.setContentHeightPercent(0.5f);
        myKey.setContentWidthPercent(0.5f);
        keys.add(myKey);

        // 初始化删除键
        mRectF = new RectF(mGapHorizontal / 2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal) * 7,
                (mGapVertical * 3) + (keyHeight * 2),
                (mGapHorizontal / 2) + keyShiftWidth + (mGapHorizontal * (7 + 1)) + (keyCommonWidth * 7) + keyShiftWidth,
                ((mGapVertical) + keyHeight) * 3);

        // Delete mirrors shift at the right end of the row. Its left edge follows the seventh
        // third-row key plus a gap, and its right edge works out to exactly keyShiftWidth further.
        Bitmap deleteUnPressedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_delete_un);
        Bitmap deletePressedBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_delete_on);
        myKey = new BaseKey(mRectF,deleteUnPressedBitmap,deletePressedBitmap);
        // SimpleKeyboardView checks the tag "delete" to allow long-press repeat on this function
        // key, so renaming it stops held deletion.
        myKey.tag = "delete";
        myKey.setKeyType(BaseKey.KEY_FUNC);
        myKey.bgColorUnPressed = UseColors.ColorGray;
        myKey.bgColorPressed = Color.WHITE;
        setOnKeyClickListener(myKey,onKeyClickListener);
        setOnKeyLongClickListener(myKey,onKeyLongClickListener);
        myKey.setKeyRadius(10);
        myKey.setContentHeightPercent(0.5f);
        myKey.setContentWidthPercent(0.5f);
        keys.add(myKey);

        // 初始化go num键
        mRectF = new RectF(mGapHorizontal / 2, (mGapVertical * 4) + (keyHeight * 3),
                (mGapHorizontal / 2) + keyGoNumWidth,
                ((mGapVertical) + keyHeight) * 4);

        // Bottom row: the "123" key is keyGoNumWidth wide at the left edge, with its top at 4·gap
        // + 3·keyHeight.
        String GONum = "123";
        KeyboardSwitchKey goNumKey = new KeyboardSwitchKey(mRectF,GONum,GONum);
        goNumKey.tag = "123";
        goNumKey.setKeyType(BaseKey.KEY_FUNC);
        goNumKey.bgColorUnPressed = UseColors.ColorGray;
        goNumKey.bgColorPressed = Color.WHITE;
        goNumKey.isNeedBack = true;
        setOnKeyClickListener(goNumKey,onKeyClickListener);
        // This key targets "Keyboard_num" with isNeedBack set; the switch key below targets
        // "Keyboard_en" and leaves isNeedBack unset.
        goNumKey.newKeyboardName = "Keyboard_num";
        goNumKey.setKeyRadius(10);
        keys.add(goNumKey);

        // 初始化切换
        mRectF = new RectF(mGapHorizontal / 2 + keyGoNumWidth + mGapHorizontal, (mGapVertical * 4) + (keyHeight * 3),
                (mGapHorizontal / 2) + keyGoNumWidth * 2 + mGapHorizontal,
                ((mGapVertical) + keyHeight) * 4);

        // The second switch key sits one gap right of the "123" key and has the same width.
        Bitmap left_switch_unPress = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_earth_un);
        Bitmap left_switch_press = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_earth_on);

        KeyboardSwitchKey keyboardSwitchKey = new KeyboardSwitchKey(mRectF,left_switch_unPress,left_switch_press);
        keyboardSwitchKey.tag = "switch";
        keyboardSwitchKey.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(keyboardSwitchKey,onKeyClickListener);
        keyboardSwitchKey.bgColorUnPressed = UseColors.ColorGray;
        keyboardSwitchKey.bgColorPressed = Color.WHITE;
        keyboardSwitchKey.newKeyboardName = "Keyboard_en";
        keyboardSwitchKey.setKeyRadius(10);
        keyboardSwitchKey.setContentHeightPercent(0.5f);
        keyboardSwitchKey.setContentWidthPercent(0.5f);
        keys.add(keyboardSwitchKey);

        // 初始化space
        mRectF = new RectF(mGapHorizontal / 2 + keyGoLWidth + mGapHorizontal,
                (mGapVertical * 4) + (keyHeight * 3),
                mGapHorizontal / 2 + keyGoLWidth * 2 + mGapHorizontal,
                ((mGapVertical) + keyHeight) * 4);

        // Space and done are laid out in steps of keyGoLWidth. Space covers the second step after
        // one gap, and done covers the third step after two gaps.
        String space = " ";
        myKey = new BaseKey(mRectF,space,space);
        // shift() skips the " " tag, so space keeps its label.
        myKey.tag = " ";
        myKey.setKeyType(BaseKey.KEY_COMMON);
        setOnKeyClickListener(myKey,onKeyClickListener);
        // As a KEY_COMMON key, space repeats its long click while held in SimpleKeyboardView.
        setOnKeyLongClickListener(myKey,onKeyLongClickListener);
        myKey.setKeyRadius(10);
        keys.add(myKey);

        //初始化 done键
        mRectF = new RectF(mGapHorizontal / 2 + keyGoLWidth * 2 + mGapHorizontal * 2,
                (mGapVertical * 4) + (keyHeight * 3),
                mGapHorizontal / 2 + keyGoLWidth * 3 + mGapHorizontal * 2,
                ((mGapVertical) + keyHeight) * 4);

        // The done label comes from a string resource.
        String strDone = mContext.getResources().getString(R.string._done);
        myKey = new BaseKey(mRectF,strDone,strDone);
        myKey.tag = "done";
        myKey.setKeyType(BaseKey.KEY_FUNC);
        // Colours invert on press: blue fill with white text at rest, white fill with blue text
        // while pressed.
        myKey.bgColorUnPressed = UseColors.ColorBlue;
        myKey.bgColorPressed = Color.WHITE;
        myKey.textColorPressed = UseColors.ColorBlue;
        myKey.textColorUnPressed = Color.WHITE;
        setOnKeyClickListener(myKey,onKeyClickListener);
        myKey.setKeyRadius(10);
        keys.add(myKey);
    }


    @Override
    public void shift() {
        // 切换维语键盘的大小写布局
        if (lockShift) {
            // When locked, the letter keys get their strwy labels back and the shift key is
            // unlocked. lockShift is then read back from that key, so the two stay in step.
            for (int i = 0; i < keys.size(); i++) {
                // The " " check keeps space from being relabelled even when an array is long
                // enough to reach its position (index 30).
                if (!" ".equals(keys.get(i).tag)) {
                    // Relabelling goes by list position, and the length guard stops at indices the
                    // array lacks. Tag and both content states get the same string.
                    if (keys.get(i).getKeyType() == BaseKey.KEY_COMMON && i < strwy.length) {
                        keys.get(i).tag = strwy[i];
                        keys.get(i).setContentUnPressed(keys.get(i).tag);
                        keys.get(i).setContentPressed(keys.get(i).tag);
                    }
                    if (keys.get(i) instanceof ShiftKey) {
                        ((ShiftKey)keys.get(i)).setLock(false);
                        lockShift = ((ShiftKey)keys.get(i)).isLock();
                    }
                }
            }
        } else {
            // When unlocked, the letter keys switch to strWY and the shift key is locked, so each
            // call flips between the two label sets.
            for (int i = 0; i < keys.size(); i++) {
                if (!" ".equals(keys.get(i).tag)) {
                    if (keys.get(i).getKeyType() == BaseKey.KEY_COMMON && i < strWY.length) {
                        keys.get(i).tag = strWY[i];
                        keys.get(i).setContentUnPressed(keys.get(i).tag);
                        keys.get(i).setContentPressed(keys.get(i).tag);
                    }
                    if (keys.get(i) instanceof ShiftKey) {
                        ((ShiftKey)keys.get(i)).setLock(true);
                        lockShift = ((ShiftKey)keys.get(i)).isLock();
                    }
                }
            }
        }
    }
}
