/*
 * Converts each accelerometer reading to g by dividing each axis by standard gravity, then
 * compares the length of the vector with SHAKE_THRESHOLD. It must be registered with a
 * SensorManager and given a listener before it reports anything.
 */
package com.torrotix.voicx;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener of a shake: an accelerometer reading whose force passes SHAKE_THRESHOLD g.
 */
public class ShakeDetector implements SensorEventListener {
	static final float SHAKE_THRESHOLD = 2.7f;

	private ShakeListener listener;

	public interface ShakeListener {
		void onShake();
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (listener == null) return;
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest the length is about 1 g. A reading of (25, 10, 9.8) m/s² gives about (2.55,
		// 1.02, 1.0) g and a length of about 2.92, which is over 2.7, so onShake runs. Every
		// reading over the threshold calls it again.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
