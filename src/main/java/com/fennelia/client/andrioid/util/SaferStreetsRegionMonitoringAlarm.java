/*
 * Broadcast receiver that only shows a short toast on the given context when it receives a
 * broadcast; it reads nothing from the intent.
 */
package com.fennelia.client.andrioid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SaferStreetsRegionMonitoringAlarm extends BroadcastReceiver {
    private final String TAG = "SaferStreetsRegionMonitoringAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "I'm running", Toast.LENGTH_SHORT).show();
    }
}
