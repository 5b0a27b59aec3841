/*
 * Handles Parse push messages, turning "update status" pushes into in-app contact events and
 * leaving every other push to the default Parse handling. When the app is running in the
 * foreground, a status push goes into the application's contact event list, which is re-sorted,
 * and a transparent dialog activity opens. Opening a status notification starts MainActivity on a
 * rebuilt back stack. In both cases the push fields are copied into the started intent as extras,
 * and notifications get a blue tint on Lollipop and later.
 */
package com.fennelia.client.andrioid.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.fennelia.client.andrioid.MainActivity;
import com.fennelia.client.andrioid.R;
import com.fennelia.client.andrioid.TransparentDialogActivity;
import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.model.ContactEventVO;
import com.fennelia.client.andrioid.model.EventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WOMParseReceiver extends ParsePushBroadcastReceiver {
    private static final String UPDATE_STATUS_PUSH_NOTIFICATION = "com.fennelia.client.andrioid.UPDATE_STATUS";

    private final String TAG = "WOMParseReceiver";

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Notification notification = super.getNotification(context, intent);
        // Notification.color exists only from API 21, so older devices keep the default colour; a
        // null notification is passed through unchanged.
        if (notification != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.color = context.getResources().getColor(R.color.complete_blue);
        }
        return notification;
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        JSONObject parseData = this.getJsonObjectFromIntentExtras(extras);


        // A payload that fails to parse or has no "action" field counts as not a status update and
        // goes to the default Parse handling.
        if (isPushNotificationContainStatusUpdate(parseData)) {

            ParseAnalytics
                    .trackAppOpenedInBackground(intent);

            // Create an Intent for the activity you want to start
            Intent resultIntent = new Intent(context, MainActivity.class);

            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            putParseData(resultIntent, parseData);
            // Create the TaskStackBuilder and add the intent, which inflates the
            // back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Also adds the parent activities declared for MainActivity, so pressing back from it
            // walks that chain instead of leaving the app.
            stackBuilder.addNextIntentWithParentStack(resultIntent);
            Intent[] intentArray = stackBuilder.getIntents();
            context.startActivities(intentArray);
        } else {
            super.onPushOpen(context, intent);
        }
    }

    @Override
    public void onPushReceive(Context context, Intent intent) {
        // With no extras there is no "com.parse.Data" payload to read, so the push is dropped
        // without notification.
        if (intent == null
                || intent.getExtras() == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        JSONObject parseData = getJsonObjectFromIntentExtras(extras);
        Logger.log(TAG, parseData.toString());

        // The dialog is shown only when the app has started and is in the foreground; otherwise
        // the default handling posts a normal notification.
        if (isPushNotificationContainStatusUpdate(parseData)
                && !WOMApplication.isApplicationNotStarted() && WOMApplication.isApplicationInForeground()) {
				
				/*
                 * App is executed, we have a context (activity or another),
				 * we show directly a dialog
				 */

                // If it's a normal push, we invoke the dialog activity
                ParseAnalytics.trackAppOpenedInBackground(intent);
                // Step 1. Create the dialog activity
                Intent dialogIntent = new Intent(context, TransparentDialogActivity.class);

                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WOMApplication app = (WOMApplication) context.getApplicationContext();
                // Makes sure the list exists before updateContactEventList adds to it.
                if (app.getContactEventList() == null) {
                    app.setContactEventList(new ArrayList<ContactEventVO>());
                }
                updateContactEventList(app, parseData);
                putParseData(dialogIntent, parseData);
                ContactEventVO contactEventVO = createContactEventFromParseData(parseData);
                // Picks the dialog variant from the event type: NORMAL 1, NORMAL_END 2, EMERGENCY
                // 3, EMERGENCY_END 4.
                switch (contactEventVO.getEventType()) {
                    case NORMAL:
                        dialogIntent.putExtra("dialogName", 1);
                        break;

                    case NORMAL_END:
                        dialogIntent.putExtra("dialogName", 2);
                        break;
                    case EMERGENCY:
                        dialogIntent.putExtra("dialogName", 3);
                        break;

                    case EMERGENCY_END:
                        dialogIntent.putExtra("dialogName", 4);
                        break;
                }


                // Step 3. Show the dialog

                context.startActivity(dialogIntent);

        } else {
				/*
				 * Not a status update, or the application isn't in the foreground.
				 * We stay with a classical notification
				 */
            super.onPushReceive(context, intent);
        }
    }

    /**
     * Parses the JSON string stored under "com.parse.Data"; invalid JSON is logged and null is
     * returned.
     */
    private JSONObject getJsonObjectFromIntentExtras(Bundle extras) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extras.getString("com.parse.Data"));
        } catch (JSONException e1) {
            e1.printStackTrace();
            return jsonObject;
        }
        return jsonObject;
    }


    /**
     * True only when the payload's "action" string equals UPDATE_STATUS_PUSH_NOTIFICATION exactly;
     * a missing "action" is logged and gives false.
     */
    private boolean isPushNotificationContainStatusUpdate(JSONObject jsonObject) {
        boolean containUpdateStatus = false;
        try {
            containUpdateStatus = jsonObject.getString("action").equals(UPDATE_STATUS_PUSH_NOTIFICATION);
        } catch (JSONException e) {
            e.printStackTrace();
            return containUpdateStatus;
        }

        return containUpdateStatus;
    }

    /**
     * Adds the event from this push to the front of the application's list. For an end event, it
     * first marks listed entries with the same eventId as safety-confirmed. It then re-sorts the
     * whole list.
     */
    public void updateContactEventList(WOMApplication app, JSONObject parseData) {
        ContactEventVO contactEventVO = createContactEventFromParseData(parseData);

        if (contactEventVO != null) {
			if (EventType.EMERGENCY_END == contactEventVO.getEventType()
					||
					EventType.NORMAL_END == contactEventVO.getEventType()) {
				for (ContactEventVO listedEvent : app.getContactEventList()) {

					// Mark earlier entries of the ended event as safe
					if (listedEvent.getEventId() == contactEventVO.getEventId()) {
						listedEvent.setConfirmSafety(true);
					}
				}
			}
        }

        // The insert position is overridden by the sort that follows; it matters only for entries
        // the comparator treats as equal.
        app.getContactEventList().add(0, contactEventVO);

        // Unconfirmed events first, then newest first
        Collections.sort(
                app.getContactEventList(), new Comparator<ContactEventVO>() {
                    // Unconfirmed (0) sorts before confirmed (1): a unconfirmed and b confirmed
                    // gives 0 - 1 = -1, so a comes first. Two entries with the same flag sort by
                    // start time descending, so between starts t1 < t2 the t2 entry comes first.
                    public int compare(ContactEventVO a, ContactEventVO b) {
                        int aConfirmSafety = a.isConfirmSafety() ? 1 : 0;
                        int bConfirmSafety = b.isConfirmSafety() ? 1 : 0;

                        return aConfirmSafety == bConfirmSafety ?
                                b.getEventStartTime().compareTo(a.getEventStartTime()) :
                                aConfirmSafety - bConfirmSafety;

                    }
                }
        );

    }

    /**
     * Builds an event from the push fields and stamps it with the current time as its start. It
     * sets the start and safety flags from the type: NORMAL and EMERGENCY are unconfirmed starts,
     * while the two END types are confirmed ends.
     */
    public ContactEventVO createContactEventFromParseData(JSONObject parseData) {
        ContactEventVO contactEventVO = null;
        try {
            // Created before any field is read, so a missing JSON field leaves a non-null, partly
            // filled object instead of null.
            contactEventVO = new ContactEventVO();
            contactEventVO.setEventId(parseData.getLong("eventId"));
            // The string must name an EventType constant exactly; any other value makes valueOf
            // throw IllegalArgumentException, which this catch does not handle.
            contactEventVO.setEventType(EventType.valueOf(parseData.getString("eventType")));
            contactEventVO.setName(parseData.getString("name"));
            contactEventVO.setEventStartTime(new Date());

            switch (contactEventVO.getEventType()) {
                case NORMAL:
                    contactEventVO.setEventStart(true);
                    contactEventVO.setConfirmSafety(false);
                    break;

                case NORMAL_END:
                    contactEventVO.setEventStart(false);
                    contactEventVO.setConfirmSafety(true);
                    break;
                case EMERGENCY:
                    contactEventVO.setEventStart(true);
                    contactEventVO.setConfirmSafety(false);
                    break;

                case EMERGENCY_END:
                    contactEventVO.setEventStart(false);
                    contactEventVO.setConfirmSafety(true);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactEventVO;
    }

    /**
     * Copies the push fields into intent extras under the same keys. A missing field stops the
     * copying at that point, and extras already put stay on the intent.
     */
    public void putParseData(Intent intent, JSONObject parseData) {
        try {
            intent.putExtra("com.parse.Data", "com.parse.Data");
            intent.putExtra("action", parseData.getString("action"));
            intent.putExtra("eventId", parseData.getLong("eventId"));
            intent.putExtra("eventType", parseData.getString("eventType"));
            intent.putExtra("name", parseData.getString("name"));
            intent.putExtra("alert", "alert");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
