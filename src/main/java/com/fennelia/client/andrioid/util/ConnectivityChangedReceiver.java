package com.fennelia.client.andrioid.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.fennelia.client.andrioid.app.WOMApplication;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "ConnectivityChangedReceiver";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept only so debugIntent can show toasts and reach the application.
		mContext = context;
		debugIntent(intent);
	}

	private void debugIntent(Intent intent) {
		Logger.log(TAG, "action: " + intent.getAction());
		Logger.log(TAG, "component: " + intent.getComponent());
		Bundle extras = intent.getExtras();
		// Reads the network info from the broadcast extras. When it is not connected or
		// connecting, region monitoring is stopped.
		NetworkInfo info = (NetworkInfo) extras.get("networkInfo");
		if (info.isConnectedOrConnecting()) {
			Toast.makeText(mContext, "Connected", Toast.LENGTH_LONG).show();
			Logger.log(TAG, "connected");
		} else {
			Toast.makeText(mContext, "not Connected", Toast.LENGTH_LONG).show();
			((WOMApplication) mContext.getApplicationContext())
					.stopSaferStreetsRegionMonitoringService();
			Logger.log(TAG, "not connected");
		}
		if (extras != null) {
			for (String key : extras.keySet()) {
				Logger.log(TAG,
						"key [" + key + "]: " + extras.get(key));
			}
		} else {
			Logger.log(TAG, "no extras");
		}

	}

}
