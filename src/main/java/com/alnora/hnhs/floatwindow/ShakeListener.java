/*
 * Listens to the accelerometer from construction on and calls the registered listener whenever the
 * acceleration, less gravity, exceeds SHAKE_THRESHOLD; stop() ends listening. Without an
 * accelerometer nothing is registered and onShake never fires.
 */
package com.alnora.hnhs.floatwindow;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device (a jolt of the accelerometer beyond SHAKE_THRESHOLD) to its
 * listener until stopped.
 */
public class ShakeListener implements SensorEventListener {
    /**
     * In m/s², so a reading fires once its total magnitude passes about 9.81 + 15 = 24.81.
     */
    private static final float SHAKE_THRESHOLD = 15f;

    public interface OnShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Registered at construction, so events arrive before a listener is set and are
            // ignored until then.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Fires on every event above the threshold, so one shake can call onShake several times in
        // a row.
        if (onShakeListener != null && Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > SHAKE_THRESHOLD) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
