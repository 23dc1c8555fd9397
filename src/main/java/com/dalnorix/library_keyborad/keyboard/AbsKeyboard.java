/*
 * Base for a keyboard layout: holds the key list, the overall size, per-key sizes derived from it,
 * and keyboard-wide click and long-click listeners. Both constructors store the size and compute
 * the key sizes through initKeySize. Subclasses then fill keys in initKeys from those sizes and
 * listeners, either in their own constructor or lazily when getKeys finds the list empty.
 * resetKeySize clears and rebuilds in the same order, sizes first, because initKeys reads the size
 * fields. keyboardName defaults to the runtime class's simple name.
 */
package com.dalnorix.library_keyborad.keyboard;

import android.content.Context;
import android.util.Log;

import com.dalnorix.library_keyborad.key.BaseKey;

import java.util.ArrayList;

abstract public class AbsKeyboard {
    //键盘名字，切换键盘用
    public String keyboardName = "";
    /**
     * Uses the runtime subclass name, so log lines identify the concrete keyboard.
     */
    protected String TAG = this.getClass().getSimpleName();
    //键盘按键列表
    protected ArrayList<BaseKey> keys;

    //全局设置，键盘尺寸，间距和各类按键尺寸,由父类进行统一计算
    protected int mWidth;
    protected int mHeight;
    protected float mGapVertical;//按键行间距
    protected float mGapHorizontal;//按键列间距
    //控制键宽度
    protected float keyShiftWidth;
    protected float keyDoneWidth;
    protected float keySpaceWidth;
    protected float keyGoLWidth;
    protected float keyGoNumWidth;
    protected float keyLSwitchWidth;
    protected float keyCommonWidth;
    //按键高度
    protected float keyHeight;

    protected Context mContext; //键盘元素需要的context
    protected AbsKeyboard preKeyboard = null; //上一个键盘
    /**
     * Returned by getKeyRadius; Keyboard_en sets each key's radius to 10 directly rather than
     * reading this.
     */
    protected float keyRadius = 10;//键盘所有按键的圆角度数

    // 记录键盘是否锁定大写
    protected boolean lockShift;

    //键盘全局点击事件与长按点击事件
    protected BaseKey.OnKeyClickListener onKeyClickListener;
    protected BaseKey.OnKeyLongClickListener onKeyLongClickListener;

    //按键对应的tag
    public static final String TAG_SHIFT = "shift_en";
    public static final String TAG_NUM9 = "num9";
    public static final String TAG_DELETE = "delete";
    public static final String TAG_123 = "123";
    public static final String TAG_DONE = "done";
    public static final String TAG_EN = "en";
    /**
     * A single space serves as both the tag and, in Keyboard_en, the visible content of the space
     * key.
     */
    public static final String TAG_SPACE = " ";
    public static final String TAG_APO = "...";
    public static final String TAG_SWITCH = "switch";

    // 抽象方法，由子类实现
    protected abstract void initKeys(int height, int width);

    public abstract void shift();

    //构造方法传入上下文/点击事件/长按点击事件 + 键盘高 + 宽
    public AbsKeyboard(Context context, int height, int width) {
        mContext = context;
        keys = new ArrayList<>();
        // Defaults the name to the concrete class, so a Keyboard_en instance is named
        // "Keyboard_en".
        keyboardName = this.getClass().getSimpleName();
        // Height and width are kept so that getKeys and resetKeySize can build keys later at the
        // same size.
        mHeight = height;
        mWidth = width;
        // 初始化按键尺寸
        initKeySize(height, width);
    }

    public AbsKeyboard(Context context, BaseKey.OnKeyClickListener onKeyClickListener,
                       BaseKey.OnKeyLongClickListener onKeyLongClickListener,
                       int height, int width) {
        mContext = context;
        keys = new ArrayList<>();
        keyboardName = this.getClass().getSimpleName();

        // Listeners are stored before any keys exist; a subclass's initKeys reads these fields
        // when it attaches them to each key.
        this.onKeyClickListener = onKeyClickListener;
        this.onKeyLongClickListener = onKeyLongClickListener;
        mHeight = height;
        mWidth = width;
        // 初始化按键尺寸
        initKeySize(height, width);
    }

    //初始化键盘尺寸 - 各个功能按钮和通用按键的宽高尺寸都在这里算的
    protected void initKeySize(int height, int width) {
        //初始化键盘中所有按键的高度
        keyHeight = height / 5;
        //初始化键盘中行间距
        mGapVertical = keyHeight / 5;

        //初始化键盘默认按键的宽度
        keyCommonWidth = width / 12;
        //初始化键盘中列间距
        mGapHorizontal = keyCommonWidth / 5;

        // height and width are ints, so height / 5 and width / 12 truncate before widening to
        // float. Example 1080x500: keyHeight 100, vertical gap 20, common width 90, horizontal gap
        // 18; shift width is (1080 - 630 - 162) / 2 = 144, so shift, seven letters and delete with
        // eight inner gaps and two half-gap margins fill exactly 1080.
        keyShiftWidth = (width - keyCommonWidth * 7 - mGapHorizontal * 9) / 2;
        // Three equal thirds separated by gaps; in the example (1080 - 54) / 3 = 342. Space, done
        // and the pair of small keys each take one third.
        keyDoneWidth = keySpaceWidth = keyGoLWidth = (width - mGapHorizontal * 3) / 3;
        // Two small keys plus one gap fill one third: (342 - 18) / 2 = 162.
        keyGoNumWidth = keyLSwitchWidth = (keyGoLWidth - mGapHorizontal) / 2;
    }

    // 添加按键
    public boolean addKey(BaseKey addKey) {
        // Recreates the list if setKeys was given null.
        if (keys == null) keys = new ArrayList<>();
        return keys.add(addKey);
    }

    // 删除指定按键
    public boolean removeKey(BaseKey addKey) {
        // Nothing to remove counts as success.
        if (keys == null) return true;
        return keys.remove(addKey);
    }

    // 通过索引删除按键
    public boolean removeKey(int index) {
        // Short-circuits: a null list, or an index at or past the end, returns true without
        // removing anything; otherwise the key at that index is removed.
        return keys == null || index >= keys.size() || keys.remove(index) != null;
    }

    /**
     * 设置Done键文字
     */
    public boolean setBtDoneText(String text) {
        if (keys == null || keys.size() <= 0) return false;
        // Searches from the end; Keyboard_en adds done last, so the first check finds it. Both
        // contents are replaced so the label is the same whether pressed or not.
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (TAG_DONE.equals(keys.get(i).tag)) {
                keys.get(i).setContentPressed(text);
                keys.get(i).setContentUnPressed(text);
                return true;
            }
        }
        return false;
    }

    // 按键为空时惰性初始化
    public ArrayList<BaseKey> getKeys() {
        // Builds keys only when the list is empty; Keyboard_en already fills it in its
        // constructor, so there this runs only after every key was removed or an empty list was
        // set.
        if (keys.size() <= 0) {
            initKeys(mHeight, mWidth);
        }
        // Still empty means initKeys added nothing; this is only logged, and the empty list is
        // returned.
        if (keys.size() <= 0) {
            Log.e(TAG, "需要重写initKeys()");
        }
        return keys;
    }

    public void setKeys(ArrayList<BaseKey> keys) {
        this.keys = keys;
    }

    // 获取水平方向间距
    public float getGapHorizontal() {
        return mGapHorizontal;
    }

    // 获取垂直方向间距
    public float getGapVertical() {
        return mGapVertical;
    }

    // 获取键盘名称
    public String getKeyboardName() {
        return keyboardName;
    }

    // 重新设置键盘尺寸并重建按键
    public void resetKeySize(int height, int width) {
        // Clearing first keeps initKeys from appending a second set of keys; sizes are recomputed
        // before initKeys because it reads them.
        keys.clear();
        mHeight = height;
        mWidth = width;
        // 更新长和高也要更新按键的宽高和间距
        initKeySize(height, width);
        initKeys(mHeight, mWidth);
    }

    // 获取上一个键盘
    public AbsKeyboard getPreKeyboard() {
        return preKeyboard;
    }

    // 设置上个键盘
    public void setPreKeyboard(AbsKeyboard keyboard) {
        this.preKeyboard = keyboard;
    }

    // 设置所有按键的点击事件
    public void setOnClickListener(BaseKey.OnKeyClickListener onKeyClickListener) {
        // The field is updated too, so keys built later by initKeys get the same listener. Unlike
        // the protected helper, a null listener is passed on to every key, which clears their
        // callbacks.
        this.onKeyClickListener = onKeyClickListener;
        for (BaseKey key : keys) {
            key.setOnKeyClickListener(onKeyClickListener);
        }
    }

    // 设置所有按键的长按事件
    public void setOnLongClickListener(BaseKey.OnKeyLongClickListener onKeyLongClickListener) {
        this.onKeyLongClickListener = onKeyLongClickListener;
        // Applies to every key, including those initKeys gave no long-click listener, such as
        // shift and done in Keyboard_en.
        for (BaseKey key : keys) {
            key.setOnKeyLongClickListener(onKeyLongClickListener);
        }
    }

    // 给单个按键设置点击事件
    protected void setOnKeyClickListener(BaseKey key, BaseKey.OnKeyClickListener onKeyClickListener) {
        // A null listener leaves the key's existing callback in place instead of clearing it.
        if (key == null || onKeyClickListener == null) return;
        key.setOnKeyClickListener(onKeyClickListener);
    }

    // 给单个按键设置长按事件
    protected void setOnKeyLongClickListener(BaseKey key, BaseKey.OnKeyLongClickListener onKeyLongClickListener) {
        if (key == null || onKeyLongClickListener == null) return;
        key.setOnKeyLongClickListener(onKeyLongClickListener);
    }

    // 获取键盘的点击事件
    public BaseKey.OnKeyClickListener getOnKeyClickListener() {
        return onKeyClickListener;
    }

    // 获取键盘的长按事件
    public BaseKey.OnKeyLongClickListener getOnKeyLongClickListener() {
        return onKeyLongClickListener;
    }

    // get键盘圆角度
    public float getKeyRadius() {
        return keyRadius;
    }
}
