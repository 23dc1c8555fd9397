/*
 * A key whose look follows a lasting lock flag instead of the momentary press state. Content,
 * background and border switch on lock, while text color still uses the inherited isPressDown.
 */
package com.dalnorix.library_keyborad.key;

import android.graphics.Color;
import android.graphics.RectF;

/**
 * 需要特殊实现的按键
 * 对大小写shift的控制
 */

public class ShiftKey extends BaseKey {
    /**
     * @see com.dalnorix.library_keyborad.keyboard.Keyboard_en shift() 方法处调用
     */
    private boolean lock;

    // 因为继承了父类的所有属性 - 大写还多了个lock控制
    public ShiftKey(RectF rectF, Object contentUnPressed, Object contentPressed) {
        super(rectF, contentUnPressed, contentPressed);
    }

    // 获取按键图标 - 根据是否锁定大写
    @Override
    public Object getContent() {
        return lock ? contentPressed : contentUnPressed;
    }

    // 获取按键背景颜色 - 根据是否锁定大写
    @Override
    public int getBgColor() {
        return lock ? bgColorPressed : bgColorUnPressed;
    }

    // 获取当前按键的边框颜色 - 根据是否锁定大写更换颜色
    @Override
    public int getRecColor(){
        return lock ? Color.GRAY : bgColorPressed;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        // This changes appearance only; letter case is changed by the keyboard's shift(), which
        // calls this.
        this.lock = lock;
    }
}
