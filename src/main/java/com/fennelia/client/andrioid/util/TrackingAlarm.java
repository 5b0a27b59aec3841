/*
 * Broadcast receiver that, when its alarm fires, logs the wake and starts TrackingService_ while
 * holding a partial wake lock.
 */
package com.fennelia.client.andrioid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.androidannotations.annotations.EReceiver;

@EReceiver
public class TrackingAlarm extends BroadcastReceiver {

    private final String TAG = "TrackingAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        Logger.log(TAG,"alarm wake");
        Intent startServiceIntent = new Intent(context, TrackingService_.class);
        context.startService(startServiceIntent);
        // Released right after startService returns, so the lock covers only the start request and
        // not the service's own work.
        wl.release();
    }

}
