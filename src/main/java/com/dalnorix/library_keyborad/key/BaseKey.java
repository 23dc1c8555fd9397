/*
 * Models one on-screen key: a rectangle for hit testing, two contents and two color pairs, and
 * optional click and long-click callbacks. getContent, getBgColor and getTextColor pick the
 * pressed or unpressed value from isPressDown, so changing that flag before a redraw changes the
 * key's look. Callbacks fire only through OnClick and OnLongClick, and each does nothing when no
 * listener is registered. Content is an Object; Keyboard_en stores either a String or a Bitmap in
 * it.
 */
package com.dalnorix.library_keyborad.key;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.dalnorix.library_keyborad.UseColors;
import com.dalnorix.library_keyborad.view.AbsKeyboardView;

/**
 * 普通按键
 * 没有特殊样式的按键，显示同一种内容
 */

public class BaseKey {
    /**
     * Key bounds used by contains; Keyboard_en computes one per key from the keyboard's gaps and
     * widths.
     */
    public RectF rectF;
    public Object contentUnPressed;
    public Object contentPressed;
    /**
     * Selects between the pressed and unpressed content and colors; nothing in this class changes
     * it, so it is only set from outside.
     */
    public boolean isPressDown;
    public String tag;//key的tag值，回调点击事件时传出

    private String TAG = BaseKey.class.getSimpleName();
    //绘图时选择的颜色;
    public int bgColorUnPressed = Color.WHITE;//按键背景颜色 - 未按下
    public int bgColorPressed = UseColors.ColorBlue;//按键背景颜色 - 按下
    public int textColorUnPressed = Color.DKGRAY;//按键字体颜色 - 未按下
    public int textColorPressed = Color.DKGRAY;//按键字体颜色 - 按下

    public static final int KEY_COMMON = 0; //默认按键
    public static final int KEY_FUNC = 1; //功能按钮

    //Key的效果，是普通按键还是功能按键
    private int keyType = KEY_COMMON;

    //按键圆角度
    private float keyRadius = 0;

    /**
     * Border width, default 2, read back through getKeyRecWidth.
     */
    private float keyRecWidth = 2;

    //设置按键的点击事件
    private OnKeyClickListener onKeyClickListener;
    private OnKeyLongClickListener onKeyLongClickListener;

    //设置 按键图标的宽高百分比
    protected float contentHeightPercent = 0.75f;
    /**
     * Both default to 0.75; Keyboard_en lowers them to 0.5 for its icon keys (shift, delete and
     * language switch).
     */
    protected float contentWidthPercent = 0.75f;

    public BaseKey(RectF rectF, Object contentUnPressed, Object contentPressed) {
        this.rectF = rectF;
        //默认图标
        this.contentUnPressed = contentUnPressed;
        this.contentPressed = contentPressed;
    }

    public void setContentUnPressed(Object contentUnPressed) {
        this.contentUnPressed = contentUnPressed;
    }

    public void setContentPressed(Object contentPressed) {
        this.contentPressed = contentPressed;
    }

    //获取按键背景颜色
    public int getBgColor() {
        return isPressDown ? bgColorPressed : bgColorUnPressed;
    }

    //获取按键边框颜色
    public int getRecColor(){
        // Border color is a fixed gray whatever the press state; ShiftKey overrides it to follow
        // its lock.
        return Color.GRAY;
    }

    //获取当前按键的图标(图片/文字)
    public Object getContent() {
        return isPressDown ? contentPressed : contentUnPressed;
    }

    //获取按键字体颜色
    public int getTextColor(){
        return isPressDown ? textColorPressed : textColorUnPressed;
    }

    public boolean contains(float x, float y) {
        return rectF.contains(x, y);
    }

    /**
     * Register a callback to be invoked when key is clicked and released.
     *
     * @param onKeyClickListener The callback that will run
     */
    public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
        this.onKeyClickListener = onKeyClickListener;
    }

    // 移除点击事件
    public void removeOnKeyClickListener(){
        onKeyClickListener=null;
    }

    // 获取长按事件
    public OnKeyLongClickListener getOnKeyLongClickListener() {
        return onKeyLongClickListener;
    }

    /**
     * Register a callback to be invoked when key is long-depressed.
     *
     * @param onKeyLongClickListener The callback that will run
     */
    public void setOnKeyLongClickListener(OnKeyLongClickListener onKeyLongClickListener) {
        this.onKeyLongClickListener = onKeyLongClickListener;
    }

    /**
     * 按键点击了
     */
    public void OnClick(AbsKeyboardView keyboardView) {
        if (null != onKeyClickListener) {
            // Passes the key itself and its tag, so one shared listener can tell keys apart by
            // tag.
            onKeyClickListener.onClick(keyboardView, this, tag);
        }
    }

    public void OnLongClick() {
        if (null != onKeyLongClickListener) {
            // Unlike the click callback, the long-click callback gets no view argument.
            onKeyLongClickListener.onLongClick(this, tag);
        }
    }

    public void setKeyType(int type) {
        // An unknown type is only logged and is then stored anyway, so getKeyType can return
        // values other than the two constants.
        if (type != KEY_COMMON && type != KEY_FUNC) {
            Log.e(TAG, "keyType set error");
        }
        keyType = type;
    }

    public int getKeyType() {
        return keyType;
    }

    /**
     * 按键点击事件接口
     */
    public interface OnKeyClickListener {
        void onClick(AbsKeyboardView keyboardView, BaseKey key, String tag);
    }

    /**
     * 按键长按点击事件接口 - 与点击事件主体一致
     */
    public interface OnKeyLongClickListener {
        void onLongClick(BaseKey key, String tag);
    }

    //获取当前按键的圆角度
    public float getKeyRadius() {
        return keyRadius;
    }

    //set按键圆角度
    public void setKeyRadius(float keyRadius) {
        this.keyRadius = keyRadius;
    }

    public float getKeyRecWidth() {
        return keyRecWidth;
    }

    //set按键边框宽度
    public void setKeyRecWidth(float keyRecWidth) {
        this.keyRecWidth = keyRecWidth;
    }

    //get 按键图标的宽高百分比
    public float getContentHeightPercent() {
        return contentHeightPercent;
    }

    public void setContentHeightPercent(float contentHeightPercent) {
        this.contentHeightPercent = contentHeightPercent;
    }

    public float getContentWidthPercent() {
        return contentWidthPercent;
    }

    public void setContentWidthPercent(float contentWidthPercent) {
        this.contentWidthPercent = contentWidthPercent;
    }

}
