/*
 * Abstract accelerometer listener that detects shakes. A reading counts when any axis exceeds
 * thresholdValue, at most once every INTERVAL_TIME milliseconds. When vibration is enabled and the
 * subclass's isVibrator() returns true, it vibrates and then calls onSensorShake. register and
 * unRegister attach and detach it from the SensorManager taken from App.instance. The timing
 * fields are static, so the rate limit is shared by all instances.
 */
package com.dalnorix.kork.utils;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.dalnorix.kork.App;

/**
 * 摇晃手机事件监听类
 */
public abstract class ShakeSensorEventListener implements SensorEventListener {
    //传感器
    private SensorManager mSensorManager;

    public static final long INTERVAL_TIME = 3000; // 摇一摇间隔时间

    /**
     * Each axis is compared by absolute value in m/s². Gravity alone gives about 9.8, so the
     * default of 19 needs a deliberate jerk.
     */
    private int thresholdValue = 19; // 摇一摇阈值

    private long vibratorValue = 1000; // 震动时间

    private boolean isVibrator = true;
    /**
     * These are static, so a shake accepted by one listener starts the waiting window for every
     * other listener as well.
     */
    private static long currentTime = 0;
    private static long preShakeTime = 0;

    public ShakeSensorEventListener(int thresholdValue) {
        this.thresholdValue = thresholdValue;
        initSensor();
    }

    public ShakeSensorEventListener() {
        initSensor();
    }

    public void setVibratorValue(long vibratorValue) {
        this.vibratorValue = vibratorValue;
    }

    public void setIsVibrator(boolean isVibrator) {
        this.isVibrator = isVibrator;
    }

    /**
     * 初始化感应器
     */
    private void initSensor() {
        //获取SensorManager负责管理传感器
        mSensorManager = (SensorManager) App.instance.getSystemService(App.instance.SENSOR_SERVICE);
    }

    /**
     * 注册
     */
    public void register() {
        if (mSensorManager != null) {
            // 加速度传感器
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 取消
     */
    public void unRegister() {
        if (mSensorManager != null) {
            // This detaches the listener from all the sensors it was registered for.
            mSensorManager.unregisterListener(this);
        }
    }

    /**
     * 当传感器精度改变时回调该方法，一般不需处理
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 当传感器监测到的数值发生变化时就会调用该方法
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int sensorType = sensorEvent.sensor.getType();
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            float values[] = sensorEvent.values;
            float valueX = values[SensorManager.DATA_X];
            float valueY = values[SensorManager.DATA_Y];
            float valueZ = values[SensorManager.DATA_Z];

            // For example, readings of (3, 20, 9.8) against a threshold of 19 pass, because the y
            // axis exceeds it.
            if (Math.abs(valueX) > thresholdValue || Math.abs(valueY) > thresholdValue || Math.abs(valueZ) > thresholdValue) {// 超过设置的阈值
                currentTime = System.currentTimeMillis();
                // For example, with the default 3000 ms window, shakes at 10000 and 12000 ms give
                // one accepted event at 10000, and the next is accepted at 13000 or later. The
                // time is stored before the vibration checks, so a shake that is then suppressed
                // still uses up the window.
                if (currentTime - preShakeTime >= INTERVAL_TIME) {
                    preShakeTime = currentTime;
                    // onSensorShake is called only when both the vibration field and the
                    // subclass's isVibrator() are true; otherwise the shake is dropped.
                    if (isVibrator) {
                        if (isVibrator()) {
                            vibrator();
                            onSensorShake();
                        }
                    }
                }
            }
        }
    }

    /**
     * 震动
     */
    private void vibrator() {
        Vibrator vib = (Vibrator) App.instance.getSystemService(Service.VIBRATOR_SERVICE);
        // vibrate(long) runs the vibrator for vibratorValue milliseconds, which is 1000 unless
        // setVibratorValue changed it.
        vib.vibrate(vibratorValue);
    }

    /**
     * 监听到摇晃
     */
    public abstract void onSensorShake();

    /**
     * 是否响应摇晃并震动
     */
    public abstract boolean isVibrator();
}
