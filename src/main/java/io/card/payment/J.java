/*
 * Passes each orientation reading, sampled at the UI sensor rate, to the given CardIOActivity via
 * CardIOActivity.access$3700.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class J extends OrientationEventListener
{
    private CardIOActivity activity;

    J(CardIOActivity activity, Context context)
    {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.activity = activity;
    }

    public final void onOrientationChanged(int orientation)
    {
        // Degrees from 0 to 359, or ORIENTATION_UNKNOWN when the device lies flat.
        CardIOActivity.access$3700(this.activity, orientation);
    }
}
