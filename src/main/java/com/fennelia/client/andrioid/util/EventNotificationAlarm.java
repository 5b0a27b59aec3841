/*
 * Posts an event notification when its alarm broadcast arrives, holding a partial wake lock from
 * the start of onReceive to the end. The intent's "expired" extra picks between the expired text
 * and the expiring text, and the expiring text is formatted with the "minute" extra. Tapping the
 * notification opens SplashActivity_ the way a launcher start does. The notification plays a
 * bundled sound, vibrates and clears when tapped. It is posted under id 0, so each new one
 * replaces the last.
 */
package com.fennelia.client.andrioid.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.SplashActivity_;
import com.fennelia.client.andrioid.app.WOMApplication;

import org.androidannotations.annotations.EReceiver;

/**
 * This class is responsible for displaying notification message
 * Event will expired and event expiring notification
 */

@EReceiver
public class EventNotificationAlarm extends BroadcastReceiver {

    private static final String MINUTE_LEFT = "MINUTE_LEFT";
    private final String TAG = "EventNotificationAlarm";

    private WOMApplication app;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // The application context must be a WOMApplication, or this cast throws
        // ClassCastException.
        app = (WOMApplication) context.getApplicationContext();

        // Missing extras default to 0 minutes and expired = true, so an intent that carries
        // neither extra shows the expired text.
        int minutes = intent.getIntExtra("minute", 0);
        boolean isEventExpired = intent.getBooleanExtra("expired", true);

        Intent notificationIntent = new Intent(context, SplashActivity_.class);

        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        /**
         * Use currentTimeMillis as a requestCode
         */
        int requestID = (int) System.currentTimeMillis();
        // The cast keeps only the low 32 bits of the clock. A request code that differs from
        // earlier ones keeps this PendingIntent from matching one created before.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context,
                requestID,
                notificationIntent,
                0);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

        String notificationContent;

        if (isEventExpired) {
            notificationContent = context.getString(R.string.notification_event_expired_content);
        } else {
            // For example, minute = 15 with expired = false puts 15 into the expiring string. The
            // title set below is the same in both cases.
            notificationContent = context.getString(R.string.notification_event_expiring_content, minutes);
        }

        // setLocalOnly keeps the notification on this device instead of bridging it to other
        // devices.
        nb.setColor(context.getResources().getColor(R.color.complete_blue))
                .setSmallIcon(R.drawable._2_icon_watch_over_me)
                .setContentTitle(context.getString(R.string.notification_event_expiring_title))
                .setContentText(notificationContent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationContent))
                .setLocalOnly(true)
                .setContentIntent(notificationPendingIntent);

        // clear the notification after the user choose it
        nb.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification n = nb.build();
        // Set after build, so it goes straight onto the built Notification. The android.resource
        // URI names the bundled sound by package name and raw resource id.
        n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.android_alert_consonant);
        // The OR adds vibration to the default flags without clearing any others.
        n.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(0, n);


        wl.release();
    }
}
