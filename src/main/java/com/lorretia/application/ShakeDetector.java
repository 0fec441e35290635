package com.lorretia.application;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that recognises shakes. A shake is a reading whose force, in units of
 * gravity, passes SHAKE_THRESHOLD_GRAVITY. Shakes closer together than SHAKE_SLOP_TIME_MS count
 * once, and a pause longer than SHAKE_COUNT_RESET_TIME_MS starts the count again at 1. The listener
 * hears every counted shake with the running count, so a caller that wants a deliberate shake can
 * wait for a count above 1.
 */
public class ShakeDetector implements SensorEventListener {

    /** Force, in multiples of gravity, that a reading must pass to count as a shake. */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    /** Readings this soon after the last counted shake belong to the same shake. */
    private static final int SHAKE_SLOP_TIME_MS = 500;
    /** After this long without a shake the count starts over. */
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    /**
     * Told of each counted shake.
     */
    public interface OnShakeListener {
        /**
         * @param count shakes in the current run, starting at 1
         */
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy does not change how shakes are counted.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event == null || event.sensor == null
                || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || event.values.length < 3) {
            return;
        }
        onAcceleration(event.values[0], event.values[1], event.values[2], System.currentTimeMillis());
    }

    /**
     * Counts one accelerometer reading, in m/s² on each axis, taken at the given time in
     * milliseconds.
     */
    void onAcceleration(float x, float y, float z, long now) {
        if (mListener == null) {
            return;
        }
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;
        // Close to 1 when the device is at rest, whichever way up it lies.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
            return;
        }
        if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
            mShakeCount = 0;
        }
        mShakeTimestamp = now;
        mShakeCount++;
        mListener.onShake(mShakeCount);
    }
}
