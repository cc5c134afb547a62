package com.velbevel.princessandthepea.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;

/**
 * Tells a shake from accelerometer readings: a few strong movements within a short time. On a
 * shake it hands the views registered for shake effects to its listener.
 */
public class ShakeEventListener implements SensorEventListener {

	/** Views of the page shown that react to a shake; Page clears it, the boxes add to it. */
	public static ArrayList<View> views = new ArrayList<View>();

	/** Acceleration beyond gravity, in m/s^2, that counts as a movement. */
	private static final float MIN_FORCE = 10f;
	/** Movements that make a shake. */
	private static final int MIN_MOVEMENTS = 3;
	/** Time, in ns, within which the movements must come. */
	private static final long MAX_SHAKE_DURATION = 500000000L;

	private long firstMovementTime;
	private int movements;
	private OnShakeListener mShakeListener;

	public interface OnShakeListener {
		public void onShake(ArrayList<View> views);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The magnitude of the reading less gravity, so a device lying still comes out near 0.
		// Example: (25, 0, 0) gives 25 - 9.81 ≈ 15.2, which counts as a movement.
		float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		// The absolute value lets a sharp drop in magnitude count too. Free fall, at about -9.8,
		// still stays under 10 and counts as nothing.
		if (Math.abs(force) < MIN_FORCE) {
			return;
		}
		// A new window opens at the first movement, or once more than 0.5 s (in event nanoseconds)
		// has passed since the window's first movement. Older movements are dropped.
		if (movements == 0 || event.timestamp - firstMovementTime > MAX_SHAKE_DURATION) {
			firstMovementTime = event.timestamp;
			movements = 0;
		}
		movements++;
		if (movements >= MIN_MOVEMENTS) {
			// The count is reset so that the next shake needs three fresh movements.
			movements = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake(views);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
