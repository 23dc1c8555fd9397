/*
 * Builds a 3-by-4 numeric keypad whose cells tile the keyboard with no gaps. initKeySize sets the
 * gaps to zero and derives one cell width and height from the keyboard size and keyRecWidth.
 * initKeys then places digits 1-9 in three rows, and a bottom row of a switch key to
 * "Keyboard_num", the digit 0, and delete. Each rectangle is nudged by keyRecWidth / 2, and every
 * key is appended to the inherited keys list with the click listener attached.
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

public class Keyboard_num9 extends AbsKeyboard {


    /**
     * Neither constructor calls initKeySize or initKeys directly; it only passes its arguments to
     * the superclass.
     */
    public Keyboard_num9(Context mContext, int height, int width) {
        super(mContext, height, width);

    }

    public Keyboard_num9(Context mContext, BaseKey.OnKeyClickListener onKeyClickListener,
                         BaseKey.OnKeyLongClickListener onKeyLongClickListener, int height, int width) {
        super(mContext, onKeyClickListener, onKeyLongClickListener, height, width);
    }


    /**
     * Holds the digits in key order. Indices 0-8 fill the three grid rows, and index 9, '0', is
     * placed in the middle of the bottom row.
     */
    private String str123 = "1234567890";
    /**
     * Because of integer division, keyRecWidth / 2 is 1. It enlarges each cell in initKeySize and
     * offsets every rectangle in initKeys.
     */
    private int keyRecWidth = 2;

    @Override
    public void shift() {

    }

    @Override
    protected void initKeySize(int keyboardHeight, int keyboardWidth) {
        // Zero gaps make neighbouring keys share edges. Each cell is the keyboard size plus
        // 2*keyRecWidth, integer-divided by 3 columns or 4 rows. For a 1080 x 800 keyboard,
        // keyCommonWidth = 1084 / 3 = 361 and keyHeight = 804 / 4 = 201.
        mGapHorizontal = 0;
        mGapVertical = 0;
        keyCommonWidth = (keyRecWidth * 2 + keyboardWidth) / 3;
        keyHeight = (keyRecWidth * 2 + keyboardHeight) / 4;
    }

    @Override
    protected void initKeys(int keyboardHeight, int keyboardWidth) {

        int i = 0;
        // Columns run from w*i - 1 to w*(i+1) - 1, and row 1 runs from y = 1 to h + 1. With w =
        // 361 the three columns span -1..360, 360..721 and 721..1082, slightly past both edges of
        // a 1080-wide keyboard.
        for (i = 0; i < 3; i++) {
            RectF rectf = new RectF(
                    keyCommonWidth * i - keyRecWidth / 2,
                    keyRecWidth / 2 + 0,
                    keyCommonWidth * (i + 1) - keyRecWidth / 2,
                    keyHeight + keyRecWidth / 2
            );
            String str = String.valueOf(str123.charAt(i));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            keys.add(myKey);
        }
        // Row 2's top, h + 1, equals row 1's bottom, so the rows share an edge. Row 3 continues
        // the same pattern from 2h + 1.
        for (i = 0; i < 3; i++) {
            RectF rectf = new RectF(
                    keyCommonWidth * i - keyRecWidth / 2,
                    keyHeight + keyRecWidth / 2,
                    keyCommonWidth * (i + 1) - keyRecWidth / 2,
                    keyHeight * 2 + keyRecWidth / 2
            );
            String str = String.valueOf(str123.charAt(i + 3));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i + 3));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            keys.add(myKey);
        }

        for (i = 0; i < 3; i++) {
            RectF rectf = new RectF(
                    keyCommonWidth * i - keyRecWidth / 2,
                    keyHeight * 2 + keyRecWidth / 2,
                    keyCommonWidth * (i + 1) - keyRecWidth / 2,
                    keyHeight * 3 + keyRecWidth / 2
            );
            String str = String.valueOf(str123.charAt(i + 6));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i + 6));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            keys.add(myKey);
        }


        // Bottom-left is a switch key shown as a bitmap. It targets "Keyboard_num" with tag "123"
        // and has a gray background that turns white on press.
        RectF rectf3 = new RectF(
                0 - keyRecWidth / 2,
                keyHeight * 3 + keyRecWidth / 2,
                (keyCommonWidth - keyRecWidth / 2),
                (keyHeight * 4 + keyRecWidth / 2)
        );
        Bitmap ic_goL_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_full);

        KeyboardSwitchKey myKey3 = new KeyboardSwitchKey(rectf3, ic_goL_un, ic_goL_un);
        myKey3.tag = "123";
        myKey3.setKeyType(BaseKey.KEY_FUNC);
        myKey3.bgColorUnPressed = UseColors.ColorGray;
        myKey3.bgColorPressed = Color.WHITE;
        setOnKeyClickListener(myKey3, onKeyClickListener);
        myKey3.newKeyboardName = "Keyboard_num";
        myKey3.setContentHeightPercent(0.25F);
        myKey3.setContentWidthPercent(0.25F);
        keys.add(myKey3);


        RectF rectf9 = new RectF(
                keyCommonWidth - keyRecWidth / 2,
                keyHeight * 3 + keyRecWidth / 2,
                keyCommonWidth * 2 - keyRecWidth / 2,
                keyHeight * 4 + keyRecWidth / 2
        );
        // The digit 0 sits in the middle column of the bottom row.
        String str9 = String.valueOf(str123.charAt(9));
        BaseKey myKey2 = new BaseKey(rectf9, str9, str9);
        myKey2.tag = String.valueOf(str123.charAt(9));
        myKey2.setKeyType(BaseKey.KEY_COMMON);
        setOnKeyClickListener(myKey2, onKeyClickListener);
        setOnKeyLongClickListener(myKey2, onKeyLongClickListener);
        keys.add(myKey2);


        // Delete takes the right column of the bottom row. It uses separate unpressed and pressed
        // bitmaps, and its content percent is 0.25, as on the switch key.
        RectF rectfa2 = new RectF(
                keyCommonWidth * 2 - keyRecWidth / 2,
                keyHeight * 3 + keyRecWidth / 2,
                keyCommonWidth * 3 - keyRecWidth / 2,
                keyHeight * 4 + keyRecWidth / 2
        );
        Bitmap ic_delete_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_un);
        Bitmap ic_delete_on = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_on);
        BaseKey myKey2a = new BaseKey(rectfa2, ic_delete_un, ic_delete_on);
        myKey2a.tag = "delete";
        myKey2a.bgColorUnPressed = UseColors.ColorGray;
        myKey2a.bgColorPressed = Color.WHITE;
        myKey2a.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKey2a, onKeyClickListener);
        setOnKeyLongClickListener(myKey2a, onKeyLongClickListener);
        myKey2a.setContentHeightPercent(0.25F);
        myKey2a.setContentWidthPercent(0.25F);
        keys.add(myKey2a);


    }


}
