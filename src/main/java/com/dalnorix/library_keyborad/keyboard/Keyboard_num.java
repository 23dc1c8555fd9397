/*
 * Builds a full-width symbol keyboard with four rows of keys, each row laid out from the spacing
 * fields it inherits (mGapHorizontal, mGapVertical, keyCommonWidth, keyShiftWidth, keyGoLWidth,
 * keyHeight). The first three rows take their labels in order from the one string str123. The
 * fourth row holds function keys: a key that switches to "Keyboard_wy", a key that switches to
 * "Keyboard_num9", space, and done. Every key is appended to the inherited keys list and gets the
 * click listener passed to the constructor. Most keys also get the long-click listener.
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

public class Keyboard_num extends AbsKeyboard {

    /**
     * initKeys reads str123, which is an instance field initializer and so is only assigned once
     * super(...) has returned; calling initKeys here, after super, lets it see the string.
     */
    public Keyboard_num(Context mContext, int height, int width) {
        super(mContext, height, width);
        initKeys(height, width);
    }

    public Keyboard_num(Context mContext, BaseKey.OnKeyClickListener onKeyClickListener,
                        BaseKey.OnKeyLongClickListener onKeyLongClickListener, int height, int width) {
        super(mContext, onKeyClickListener, onKeyLongClickListener, height, width);
        initKeys(height, width);
    }

    /**
     * Labels in row order: indices 0-9 are the ten digits of row 1, 10-18 are the nine keys of row
     * 2, and 19-25 are the seven keys of row 3, 26 characters in all. The loops below index it by
     * position, so changing its length or order moves or breaks keys (charAt throws past the end).
     */
    private String str123 = "1234567890/:;()￥@-~.,?!|<>";

    /**
     * This layout has no shifted state, so shift does nothing.
     */
    @Override
    public void shift() {

    }

    @Override
    protected void initKeys(int keyboardHeight, int keyboardWidth) {

        int i = 0;
        // Row 1 has ten keys one gap apart: left = g/2 + (w+g)*i and right = left + w. With g = 10
        // and w = 60, key 0 spans 5..65 and key 1 spans 75..135. Top and bottom leave one vertical
        // gap above the row.
        for (i = 0; i < 10; i++) {
            RectF rectf = new RectF(
                    mGapHorizontal / 2 + (keyCommonWidth + mGapHorizontal) * i,
                    mGapVertical,
                    mGapHorizontal / 2 + keyCommonWidth * (i + 1) + mGapHorizontal * i,
                    mGapVertical + keyHeight
            );
            String str = String.valueOf(str123.charAt(i));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            myKey.setKeyRadius(10.0F);
            keys.add(myKey);
        }

        // Row 2 uses the same pitch but shifts right by half a key width, so its nine keys sit
        // centred under row 1. Its top at 2*gv + h leaves one vertical gap under row 1, and its
        // bottom is 2*(gv + h).
        for (i = 0; i < 9; i++) {
            RectF rectf = new RectF(
                    mGapHorizontal / 2 + keyCommonWidth / 2.0F + (keyCommonWidth + mGapHorizontal) * i,
                    mGapVertical * 2 + keyHeight,
                    mGapHorizontal / 2 + keyCommonWidth * (i + 1) + mGapHorizontal * i + keyCommonWidth / 2.0F,
                    (mGapVertical + keyHeight) * 2
            );
            String str = String.valueOf(str123.charAt(i + 10));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i + 10));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            myKey.setKeyRadius(10.0F);
            keys.add(myKey);
        }


        // Row 3's seven keys start after a keyShiftWidth slot plus one gap. That slot is filled by
        // the "..." key below. With g = 10, w = 60 and keyShiftWidth = 90, key 0 spans 105..165.
        for (i = 0; i < 7; i++) {
            RectF rectf = new RectF(
                    mGapHorizontal / 2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal) * i,
                    mGapVertical * 3 + keyHeight * 2,
                    mGapHorizontal / 2 + keyShiftWidth + mGapHorizontal * (i + 1) + keyCommonWidth * (i + 1),
                    (mGapVertical + keyHeight) * 3
            );
            String str = String.valueOf(str123.charAt(i + 19));
            BaseKey myKey = new BaseKey(rectf, str, str);
            myKey.tag = String.valueOf(str123.charAt(i + 19));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey, onKeyLongClickListener);
            myKey.setKeyRadius(10.0F);
            keys.add(myKey);
        }

        // The "..." key fills the left keyShiftWidth slot of row 3. It gets only the click
        // listener, not the long-click listener.
        RectF rectfa = new RectF(
                mGapHorizontal / 2,
                mGapVertical * 3 + keyHeight * 2,
                mGapHorizontal / 2 + keyShiftWidth,
                (mGapVertical + keyHeight) * 3
        );
        String stra = "...";
        BaseKey myKeya = new BaseKey(rectfa, stra, stra);
        myKeya.tag = "...";
        myKeya.setKeyType(BaseKey.KEY_COMMON);
        setOnKeyClickListener(myKeya, onKeyClickListener);
        myKeya.setKeyRadius(10.0F);
        keys.add(myKeya);

        // The left edge sits one gap after the seventh row-3 key (i = 7 in the loop formula), and
        // the right edge is left + keyShiftWidth. The delete key therefore mirrors the width of
        // the "..." key on the other side.
        RectF rectfa2 = new RectF(
                mGapHorizontal / 2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal) * 7,
                mGapVertical * 3 + keyHeight * 2,
                mGapHorizontal / 2 + keyShiftWidth + mGapHorizontal * 8 + keyCommonWidth * 7 + keyShiftWidth,
                (mGapVertical + keyHeight) * 3
        );
        Bitmap ic_delete_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_un);
        Bitmap ic_delete_on = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_on);
        // Delete shows one bitmap when unpressed and another when pressed. Its background goes
        // from gray to white on press, and its tag is "delete".
        BaseKey myKey2 = new BaseKey(rectfa2, ic_delete_un, ic_delete_on);
        myKey2.tag = "delete";
        myKey2.bgColorUnPressed = UseColors.ColorGray;
        myKey2.bgColorPressed = Color.WHITE;
        myKey2.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKey2, onKeyClickListener);
        setOnKeyLongClickListener(myKey2, onKeyLongClickListener);
        myKey2.setKeyRadius(10.0F);
        myKey2.setContentHeightPercent(0.5F);
        myKey2.setContentWidthPercent(0.5F);
        keys.add(myKey2);

        // The bottom row is three blocks, each keyGoLWidth wide and one gap apart. The first block
        // is split into this key (width keyGoLWidth - w - g), a gap, and the num9 switch key
        // (width w). With keyGoLWidth = 200, w = 60 and g = 10, this key spans 5..135 and the num9
        // key spans 145..205.
        RectF rectf3 = new RectF(
                mGapHorizontal / 2,
                mGapVertical * 4 + keyHeight * 3,
                (mGapHorizontal / 2 + keyGoLWidth - keyCommonWidth - mGapHorizontal),
                (mGapVertical + keyHeight) * 4
        );
        String ic_goL_un = mContext.getResources().getString(R.string._back);
        // The label comes from a string resource. This switch key targets "Keyboard_wy" with
        // isNeedBack true, whereas the num9 key below sets it false.
        KeyboardSwitchKey myKey3 = new KeyboardSwitchKey(rectf3, ic_goL_un, ic_goL_un);
        myKey3.tag = "en";
        myKey3.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKey3, onKeyClickListener);
        myKey3.newKeyboardName = "Keyboard_wy";
        myKey3.isNeedBack = true;
        myKey3.setKeyRadius(10.0F);
        keys.add(myKey3);

        RectF rectf4 = new RectF(
                mGapHorizontal / 2 + keyGoLWidth - keyCommonWidth,
                mGapVertical * 4 + keyHeight * 3,
                (mGapHorizontal / 2 + keyGoLWidth),
                (mGapVertical + keyHeight) * 4
        );
        Bitmap ic_goNum9 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_num9);

        KeyboardSwitchKey myKey4 = new KeyboardSwitchKey(rectf4, ic_goNum9, ic_goNum9);
        myKey4.tag = "num9";
        myKey4.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKey4, onKeyClickListener);
        // These background colours are the inverse of the delete key's: white when unpressed, gray
        // when pressed.
        myKey4.bgColorUnPressed = Color.WHITE;
        myKey4.bgColorPressed = UseColors.ColorGray;
        myKey4.isNeedBack = false;
        myKey4.newKeyboardName = "Keyboard_num9";
        myKey4.setKeyRadius(10.0F);
        myKey4.setContentHeightPercent(0.5F);
        myKey4.setContentWidthPercent(0.5F);
        keys.add(myKey4);

        // Space fills the second keyGoLWidth block, starting one gap after the first block ends.
        RectF rectfa3 = new RectF(
                mGapHorizontal / 2 + keyGoLWidth + mGapHorizontal,
                mGapVertical * 4 + keyHeight * 3,
                mGapHorizontal / 2 + keyGoLWidth * 2 + mGapHorizontal,
                (mGapVertical + keyHeight) * 4
        );
        String strSpace = " ";
        BaseKey myKeya2 = new BaseKey(rectfa3, strSpace, strSpace);
        myKeya2.tag = " ";
        myKeya2.setKeyType(BaseKey.KEY_COMMON);
        setOnKeyClickListener(myKeya2, onKeyClickListener);
        setOnKeyLongClickListener(myKeya2, onKeyLongClickListener);
        myKeya2.setKeyRadius(10.0F);
        keys.add(myKeya2);

        RectF rectfa4 = new RectF(
                mGapHorizontal / 2 + keyGoLWidth * 2 + mGapHorizontal * 2,
                mGapVertical * 4 + keyHeight * 3,
                mGapHorizontal / 2 + keyGoLWidth * 3 + mGapHorizontal * 2,
                (mGapVertical + keyHeight) * 4
        );
        String ic_done = mContext.getResources().getString(R.string._done);

        // Done fills the third block. It has a blue background with white text, and the two
        // colours swap when pressed.
        BaseKey myKeya3 = new BaseKey(rectfa4, ic_done, ic_done);
        myKeya3.tag = "done";
        myKeya3.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(myKeya3, onKeyClickListener);
        myKeya3.bgColorUnPressed = UseColors.ColorBlue;
        myKeya3.bgColorPressed = Color.WHITE;
        myKeya3.textColorPressed = UseColors.ColorBlue;
        myKeya3.textColorUnPressed = Color.WHITE;
        myKeya3.setKeyRadius(10.0F);
        keys.add(myKeya3);

    }


}
