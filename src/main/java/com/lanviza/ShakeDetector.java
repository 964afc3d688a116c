package com.lanviza;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detector on the accelerometer: a reading well above gravity is a shake.
 */
public class ShakeDetector implements SensorEventListener {

    /** Hears of each shake. */
    public interface OnShakeListener {
        void onShake();
    }

    /** In units of g; gravity alone gives 1. */
    private static final double SHAKE_THRESHOLD = 2.7;

    private OnShakeListener listener;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        if (listener != null && Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
