/*
 * Background service that runs one location check-in through the application object each time it
 * is started. The Handler created in onCreate runs the check-in. When the start intent carries
 * extras, the last-known-location service is started first. If the "from" extra equals "activity"
 * in any case, the check-in gets argument 1 and is delayed ten seconds. Otherwise it gets argument
 * 0 and is posted right away.
 */
package com.fennelia.client.andrioid.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.fennelia.client.andrioid.app.WOMApplication;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EService;

@EService
public class TrackingService
        extends Service {
    private static final String TAG = "TrackingService";
    @App
    WOMApplication app;
    /**
     * Set in onCreate, which the system calls before any onStartCommand, so it exists whenever a
     * runnable is posted.
     */
    private Handler checkInHandler;

    @Override
    public void onCreate() {
        checkInHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Default path: argument 0, posted with no delay; only the "activity" extra below switches
        // both the argument and the timing.
        boolean checkInByUserMovement = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                app.checkInLocation(0);

            }
        };
        Logger.log(TAG, "Starting Check in Service....");

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                app.startGetLastKnownLocationService();

                String sendFrom = (String) extras.get("from");
                if (sendFrom.equalsIgnoreCase("activity")) {

                    checkInByUserMovement = true;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            app.checkInLocation(1);
                        }
                    };
                }
            }
        }

        if (checkInByUserMovement) {
            // 10 * 1000 ms, so the check-in runs about ten seconds after this start command.
            checkInHandler.postDelayed(runnable, 10 * 1000);
        } else {
            checkInHandler.post(runnable);
        }


        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // can pass a null intent, which takes the default argument-0 path.
        return START_STICKY;

    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "Stopping Check in Service....");

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
