package com.valsarex.kanku.util.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device's rotation in degrees (0 upright, growing
 * clockwise to 360) and sends it to the handler as message 12 with the angle in arg1. A phone
 * lying nearly flat reports nothing.
 */
public class OrientationSensorListener implements SensorEventListener {

	public static final int ORIENTATION_CHANGED = 12;

	private Handler handler;

	public OrientationSensorListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		while (orientation >= 360) {
			orientation -= 360;
		}
		while (orientation < 0) {
			orientation += 360;
		}
		if (handler != null) {
			handler.obtainMessage(ORIENTATION_CHANGED, orientation, 0).sendToTarget();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
