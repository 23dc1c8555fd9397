/*
 * Builds a four-row English QWERTY layout and toggles its letter case. initKeys places ten, nine
 * and seven letters from strabc, then shift and delete at the ends of the third row, then a row of
 * number switch, language switch, space and done. Each rectangle is computed from the sizes
 * AbsKeyboard derived from the height and width. Keys get the keyboard's stored listeners when
 * created, though shift, the two switch keys and done get only the click listener. shift() flips
 * the lock kept in lockShift and on the ShiftKey, and rewrites the tag and labels of every common
 * key except space.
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
 * 英文键盘
 * 基础键盘26键 + 空格 + 大写 + 删除 + 数字切换 + 语言切换 + 完成
 */

public class Keyboard_en extends AbsKeyboard {

    /**
     * Letters in row order: indices 0-9 fill the first row, 10-18 the second and 19-25 the third.
     */
    private String strabc = "qwertyuiopasdfghjklzxcvbnm";

    public Keyboard_en(Context context, int height, int width) {
        // 将高和宽传入父类
        super(context, height,  width);
        // Keys are built here, after the superclass has computed sizes, so a fresh instance never
        // takes the lazy path in getKeys.
        initKeys(mHeight,mWidth);
    }

    public Keyboard_en(Context context,
                       BaseKey.OnKeyClickListener onKeyClickListener,
                       BaseKey.OnKeyLongClickListener onKeyLongClickListener,
                       int height, int width) {
        super(context, onKeyClickListener, onKeyLongClickListener, height, width);
        // Same build; the listeners stored by the superclass are attached to each key as it is
        // created.
        initKeys(mHeight,mWidth);
    }


    @Override
    protected void initKeys(int height, int width) {
        // 第一行按键
        for (int i = 0; i < 10; i++) {
            // Key i starts half a gap in and steps by one width plus one gap. With the 1080x500
            // sizes (width 90, gaps 18 and 20), key 0 spans x 9-99 and y 20-120, and key 9 spans x
            // 981-1071.
            RectF rectF = new RectF(mGapHorizontal / 2 + (keyCommonWidth + mGapHorizontal) * i,
                    mGapVertical,
                    mGapHorizontal / 2 + keyCommonWidth * (i + 1) + mGapHorizontal * i,
                    mGapVertical + keyHeight);
            String keyContent = String.valueOf(strabc.charAt(i));
            BaseKey myKey = new BaseKey(rectF, keyContent, keyContent);
            // The tag repeats the letter; shift() later changes its case in place.
            myKey.tag = String.valueOf(strabc.charAt(i));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            //设置按键圆角度数
            myKey.setKeyRadius(10f);
            keys.add(myKey);
        }
        // 第二行按键
        for (int i = 0; i<9; i++){
            // Shifted right by half a key width to stagger the row; in the same example key 0
            // spans x 54-144 and y 140-240.
            RectF rectF = new RectF(mGapHorizontal/2+keyCommonWidth/2+(keyCommonWidth + mGapHorizontal)*i,
                    mGapVertical * 2 + keyHeight,
                    mGapHorizontal/2+keyCommonWidth*(i+1)+mGapHorizontal*i+keyCommonWidth/2,
                    (mGapVertical + keyHeight) * 2);//表示第二行
            String keyContent = String.valueOf(strabc.charAt(i+10));
            BaseKey myKey = new BaseKey(rectF, keyContent,keyContent);
            myKey.tag = String.valueOf(strabc.charAt(i+10));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            myKey.setKeyRadius(10f);
            keys.add(myKey);
        }

        //第三行按键 - 最左边是大写控制按键 最右边是删除按键
        for (int i = 0; i<7; i++){
            // Letters start after the left margin, the shift key and one gap: in the example key 0
            // spans x 171-261 and y 260-360.
            RectF rectF = new RectF(mGapHorizontal/2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal)*i,
                    mGapVertical * 3 + keyHeight *2,
                    mGapHorizontal/2 + keyShiftWidth + (mGapHorizontal) * (i+1) + keyCommonWidth * (i+1),
                    (mGapVertical + keyHeight)*3);//表示第三行
            String keyContent = String.valueOf(strabc.charAt(i+19));
            BaseKey myKey = new BaseKey(rectF,keyContent,keyContent);
            myKey.tag = String.valueOf(strabc.charAt(i+19));
            myKey.setKeyType(BaseKey.KEY_COMMON);
            setOnKeyClickListener(myKey, onKeyClickListener);
            setOnKeyLongClickListener(myKey,onKeyLongClickListener);
            myKey.setKeyRadius(10f);
            keys.add(myKey);
        }
        // Shift sits at the left margin with width keyShiftWidth, x 9-153 in the example.
        RectF rectF = new RectF(mGapHorizontal / 2,
                mGapVertical * 3 + keyHeight * 2,
                mGapHorizontal / 2 + keyShiftWidth,
                (mGapVertical + keyHeight) * 3);
        //大写按键  图标表示
        Bitmap ic_shift_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shift_un);
        Bitmap ic_shift_on = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_shift_on);
        // ShiftKey draws from its lock flag, so ic_shift_on shows while caps are locked, not only
        // while the key is pressed.
        BaseKey shiftKey = new ShiftKey(rectF, ic_shift_un, ic_shift_on);
        shiftKey.tag = TAG_SHIFT;
        // KEY_FUNC keeps shift() from changing this key's tag or content; the same holds for every
        // function key below.
        shiftKey.setKeyType(BaseKey.KEY_FUNC);
        //按下背景为白色，未按背景为灰色
        shiftKey.bgColorPressed = Color.WHITE;
        shiftKey.bgColorUnPressed = UseColors.ColorGray;
        // No long-click listener is attached to shift.
        setOnKeyClickListener(shiftKey, onKeyClickListener);
        shiftKey.setKeyRadius(10f);
        shiftKey.setContentHeightPercent(0.5f);
        shiftKey.setContentWidthPercent(0.5f);
        keys.add(shiftKey);

        // 删除按键
        rectF = new RectF(mGapHorizontal/2 + mGapHorizontal + keyShiftWidth + (keyCommonWidth + mGapHorizontal)*7,
                mGapVertical * 3 + keyHeight * 2,
                mGapHorizontal/2 + keyShiftWidth + mGapHorizontal*8 + keyCommonWidth*7 + keyShiftWidth,
                (mGapVertical + keyHeight) * 3);//表示第三行
        // Delete mirrors shift at the right end: in the example it spans x 927-1071, leaving the
        // same margin of 9 as the left side.
        Bitmap ic_delete_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_un);
        Bitmap ic_delete_on = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_delete_on);
        BaseKey deleteKey = new BaseKey(rectF, ic_delete_un, ic_delete_on);
        deleteKey.tag = TAG_DELETE;
        // 背景设置不同颜色
        deleteKey.bgColorUnPressed = UseColors.ColorGray;
        deleteKey.bgColorPressed = Color.WHITE;
        deleteKey.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(deleteKey, onKeyClickListener);
        // Among the function keys, only delete also gets the long-click listener.
        setOnKeyLongClickListener(deleteKey,onKeyLongClickListener);
        deleteKey.setKeyRadius(10f);
        deleteKey.setContentHeightPercent(0.5f);
        deleteKey.setContentWidthPercent(0.5f);
        keys.add(deleteKey);

        //第四行 (数字切换) (语言切换) (空格) (完成)
        rectF = new RectF(mGapHorizontal/2, mGapVertical * 4 + keyHeight*3, mGapHorizontal/2+keyGoNumWidth,
                (mGapVertical + keyHeight)*4);

        // The number key takes the left half of the first third: x 9-171 and y 380-480 in the
        // example.
        String goNumContent = TAG_123;
        KeyboardSwitchKey goNumKey = new KeyboardSwitchKey(rectF, goNumContent, goNumContent);
        goNumKey.tag = TAG_123;
        goNumKey.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(goNumKey, onKeyClickListener);
        goNumKey.bgColorUnPressed = UseColors.ColorGray;
        goNumKey.bgColorPressed = Color.WHITE;
        //切换到数字键盘，可返回当前键盘
        goNumKey.isNeedBack = true;
        goNumKey.newKeyboardName = "Keyboard_num";
        goNumKey.setKeyRadius(10f);
        keys.add(goNumKey);

        //语言切换按键
        rectF = new RectF(mGapHorizontal/2+keyGoNumWidth+ mGapHorizontal,
                mGapVertical * 4 + keyHeight*3,
                mGapHorizontal/2+keyGoNumWidth*2 + mGapHorizontal,
                (mGapVertical + keyHeight)*4);
        // 图标表示
        Bitmap ic_LSwitch_un = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_earth_un);
        Bitmap ic_LSwitch_on = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_earth_on);
        // The language key takes the right half of the same third, x 189-351, so the two small
        // keys together end where the first third ends.
        KeyboardSwitchKey LSwitchKey = new KeyboardSwitchKey(rectF, ic_LSwitch_un, ic_LSwitch_on);
        LSwitchKey.tag = TAG_SWITCH;
        LSwitchKey.setKeyType(BaseKey.KEY_FUNC);
        setOnKeyClickListener(LSwitchKey, onKeyClickListener);
        //按下背景为白色，未按背景为灰色
        LSwitchKey.bgColorUnPressed = UseColors.ColorGray;
        LSwitchKey.bgColorPressed = Color.WHITE;
        LSwitchKey.isNeedBack = false;
        LSwitchKey.newKeyboardName = "Keyboard_wy";
        LSwitchKey.setKeyRadius(10f);
        LSwitchKey.setContentHeightPercent(0.5f);
        LSwitchKey.setContentWidthPercent(0.5f);
        keys.add(LSwitchKey);

        //空格按键
        rectF = new RectF(mGapHorizontal/2+keyGoLWidth + mGapHorizontal,
                mGapVertical * 4 + keyHeight*3,
                mGapHorizontal/2+keyGoLWidth*2 + mGapHorizontal,
                (mGapVertical + keyHeight)*4);
        // Space shows its tag, a single space, as text; it is KEY_COMMON, so shift() skips it by
        // tag.
        String spaceContent = TAG_SPACE;
        BaseKey spaceKey = new BaseKey(rectF, spaceContent, spaceContent);
        spaceKey.tag = TAG_SPACE;
        spaceKey.setKeyType(BaseKey.KEY_COMMON);
        setOnKeyClickListener(spaceKey,onKeyClickListener);
        setOnKeyLongClickListener(spaceKey,onKeyLongClickListener);
        spaceKey.setKeyRadius(10f);
        keys.add(spaceKey);

        //完成按键
        rectF = new RectF(mGapHorizontal/2+keyGoLWidth*2 + mGapHorizontal*2, mGapVertical * 4 + keyHeight*3,
                mGapHorizontal/2+keyGoLWidth*3 + mGapHorizontal*2,
                (mGapVertical + keyHeight)*4);
        // The label is read from the string resource R.string._done when the keys are built;
        // setBtDoneText can replace it later. In the example this key spans x 729-1071.
        String doneContent = mContext.getResources().getString(R.string._done);
        BaseKey doneKey = new BaseKey(rectF,doneContent,doneContent);
        doneKey.tag = TAG_DONE;
        doneKey.setKeyType(BaseKey.KEY_FUNC);
        //完成键 未按 字体白色 背景蓝色 | 按下 字体蓝色 背景白色
        doneKey.textColorPressed = UseColors.ColorBlue;
        doneKey.textColorUnPressed = Color.WHITE;
        doneKey.bgColorUnPressed = UseColors.ColorBlue;
        doneKey.bgColorPressed = Color.WHITE;
        setOnKeyClickListener(doneKey,onKeyClickListener);
        doneKey.setKeyRadius(10f);
        // Added last, so setBtDoneText's backward search finds it on its first check.
        keys.add(doneKey);
    }

    // 大小写转换
    @Override
    public void shift() {
        // lockShift true means the letters are uppercase, so this branch lowers them and the else
        // branch raises them. The flag is copied back from the ShiftKey, so the toggle depends on
        // a ShiftKey being in keys; without one, every call goes the same way.
        if (lockShift){
            for (BaseKey key:keys){
                //空格键
                if (TAG_SPACE.equals(key.tag)) {
                    // Space is KEY_COMMON, so it is skipped here to keep its tag and content
                    // unchanged.
                    continue;
                }
                // 转小写
                if (key.getKeyType() == BaseKey.KEY_COMMON){
                    // The tag and both contents become the lowered tag, e.g. "Q" becomes "q", so
                    // the label and the tag passed to listeners stay the same.
                    key.tag = key.tag.toLowerCase();
                    key.setContentUnPressed(key.tag);
                    key.setContentPressed(key.tag);
                }
                if (key instanceof ShiftKey){
                    ((ShiftKey) key).setLock(false);
                    // Reading the flag back from the key keeps the keyboard's state and the key's
                    // look in step.
                    lockShift = ((ShiftKey) key).isLock();

                }
            }
        }else {
            for (BaseKey key:keys){
                if (TAG_SPACE.equals(key.tag)) {
                    continue;
                }
                // 转大写
                if (key.getKeyType() == BaseKey.KEY_COMMON){
                    // Example: tag "q" becomes "Q", and both contents follow.
                    key.tag = key.tag.toUpperCase();
                    key.setContentUnPressed(key.tag);
                    key.setContentPressed(key.tag);
                }
                if (key instanceof ShiftKey){
                    ((ShiftKey) key).setLock(true);
                    lockShift = ((ShiftKey) key).isLock();
                }
            }
        }
    }
}
