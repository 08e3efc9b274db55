package com.raldero.apps.lib.talkingplus.util;

import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: a reading whose total acceleration is well above
 * gravity alone. A phone lying still reads about one g and never counts.
 */
public class ShakeEventListener implements SensorEventListener {

    /**
     * Total acceleration, in multiples of gravity, above which a reading counts as a shake.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;

    private OnShakeListener mShakeListener;

    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (gForce > SHAKE_THRESHOLD_GRAVITY && mShakeListener != null) {
            mShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
    }
}
