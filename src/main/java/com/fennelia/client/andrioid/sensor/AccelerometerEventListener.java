package com.fennelia.client.andrioid.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns raw accelerometer readings into a G-force value and reports it to two optional listeners:
 * every reading goes to one, readings above a threshold go to the other.
 */
public class AccelerometerEventListener implements SensorEventListener {

    /*
     * minimum gap between two onShaken() events; the event timestamp is in
     * nanoseconds, so it is compared in those
     */
    private static final int SHAKE_SLOP_TIME_MS = 100;

    private static final String TAG = "AccelerometerEventListener";

    private OnForceChangedListener mOnForceChangedListener;
    private OnShakenListener mOnShakenListener;
    // timestamp of the last reported shake
    private long mShakeTimestamp;
    private float mMinForceThreshold;

    public AccelerometerEventListener(
            OnForceChangedListener forceChangedListener,
            OnShakenListener shakenListener, float minForceThreshold) {
        mOnForceChangedListener = forceChangedListener;
        mOnShakenListener = shakenListener;
        mMinForceThreshold = minForceThreshold;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignore
    }

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Dividing by standard gravity gives units of g. For example, a reading of 9.81 on one
        // axis becomes 1.0.
        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // Either listener may be null. A null listener is simply skipped, so a caller can pass
        // null for the one it doesn't need.
        if (mOnForceChangedListener != null) {
            mOnForceChangedListener.onForceChanged(gForce);
        }

        // Three conditions must all hold: a shake listener is set, the slop gap has passed since
        // the last reported shake, and the force is strictly above the threshold.
        if (mOnShakenListener != null
                && (mShakeTimestamp + SHAKE_SLOP_TIME_MS * 1000000L) <= event.timestamp
                && gForce > mMinForceThreshold) {

            // The timestamp is updated only when a shake is reported, so readings below the
            // threshold don't reset the gap.
            mShakeTimestamp = event.timestamp;
            mOnShakenListener.onShaken(gForce);
        }
    }

    public interface OnForceChangedListener {
        /**
         * Called when device exert force. Device is at rest when 1 is returned,
         * 0 in free fall
         * 
         * @param gForce
         *            the G force exerted on the device
         */
        public void onForceChanged(float gForce);
    }

    public interface OnShakenListener {
        /**
         * Called when shake action is detected.
         * 
         * @param gForce
         *            the G force exerted on the device at the time of onShake
         *            event
         */
        public void onShaken(float gForce);
    }

    public float getMinForceThreshold() {
        return mMinForceThreshold;
    }

    /**
     * Takes effect from the next sensor event.
     */
    public void setMinForceThreshold(float mMinForceThreshold) {
        this.mMinForceThreshold = mMinForceThreshold;
    }

}
