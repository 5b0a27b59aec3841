/*
 * Static UI helpers: dp-to-pixel conversion, showing and hiding the soft keyboard for the
 * activity's focused view, and a lookup from icon name strings to drawable resource ids. The name
 * constants below are the case labels of that lookup. Callers can pass them, or any upper- or
 * lower-case variant of them.
 */
package com.fennelia.client.andrioid.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennelia.client.andrioid.R;

import java.util.Locale;

public class LayoutHelper {
    /**
     * Each value equals its name in upper case. Because the input is upper-cased before matching,
     * any new constant must also be all upper case, or no input can ever match it.
     */
    public static final String STAR = "STAR";
    public static final String HEART = "HEART";
    public static final String SUPERMAN = "SUPERMAN";
    public static final String PUPPY = "PUPPY";
    public static final String CLOUD_AND_MOON = "CLOUD_AND_MOON";
    public static final String TOOTH = "TOOTH";
    public static final String INVITE = "INVITE";
    public static final String SAFER_STREETS = "SAFER_STREETS";
    public static final String SMS_ALERT = "SMS_ALERT";
    public static final String ADD_CONTACT = "ADD_CONTACT";
    public static final String SHAKE = "SHAKE";
    public static final String CRIME_DESCRIPTION = "CRIME_DESCRIPTION";
    public static final String THUMBS_UP = "THUMBS_UP";
    public static final String MAIL_WITH_X ="MAIL_WITH_X";
    public static final String PHONE_WITH_X ="PHONE_WITH_X";


    /**
     * Multiplies by the display density and truncates toward zero. For example, at density 1.5, 10
     * dp gives 15 px, and 3 dp gives 4.5, which the cast turns into 4.
     */
    public static int convertDPtoPX(Context ctx, int dp) {
        float systemRunningDensity = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * systemRunningDensity);
    }

    /**
     * Hide soft keyboard if a view currently has focus
     *
     * @param activity activity whose focused view loses the keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so nothing is hidden.
        View v = activity.getCurrentFocus();
        if (v != null)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shown for the focused view, so calling this while it is already shown keeps it shown.
        View v = activity.getCurrentFocus();
        if (v != null)
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Purpose: get resource_id R.drawable from string name
     *
     * @param name image name, case-insensitive
     * @return R.drawable.bitmap_id, or -1 if the name is unknown
     */
    public static int convertImageNametoResourceId(String name) {
        // Stays -1 when no case matches. For example, "Heart" becomes "HEART" and matches, while
        // "hearts" returns -1, so callers must check for -1 before using the result as a resource.
        int resourceId = -1;
        // Upper-casing makes matching case-insensitive in any device locale; a null name throws
        // NullPointerException.
        switch (name.toUpperCase(Locale.ROOT)) {

            /*Cute Message*/
            case STAR:
                resourceId = R.drawable.icon_cute_messages_star;
                break;
            case HEART:
                resourceId = R.drawable.icon_cute_messages_heart;
                break;
            case SUPERMAN:
                resourceId = R.drawable.icon_cute_messages_superman;
                break;
            case PUPPY:
                resourceId = R.drawable.icon_cute_messages_puppy;
                break;
            case CLOUD_AND_MOON:
                resourceId = R.drawable.icon_cute_messages_cloud_and_moon;
                break;
            case TOOTH:
                resourceId = R.drawable.icon_cute_messages_tooth;
                break;

            /*Quick tips*/
            case ADD_CONTACT:
                resourceId = R.drawable.icon_quick_tips_add_contact;
                break;
            case INVITE:
                resourceId = R.drawable.icon_quick_tips_invite;
                break;
            case SAFER_STREETS:
                resourceId = R.drawable.icon_quick_tips_safer_streets;
                break;
            case SHAKE:
                resourceId = R.drawable.icon_quick_tips_shake_phone;
                break;
            case SMS_ALERT:
                resourceId = R.drawable.icon_quick_tips_sms_alert;
                break;


            /*Safer streets*/
            case CRIME_DESCRIPTION:
                resourceId = R.drawable.icon_crime_description;
                break;

            /*RESET PASSWORD*/
            case THUMBS_UP:
                resourceId = R.drawable.icon_forgot_password_success;
                break;
            case MAIL_WITH_X:
                resourceId =R.drawable.icon_forgot_password_email_not_found;
                break;
            case PHONE_WITH_X:
                resourceId =R.drawable.icon_forgot_password_phone_number_not_found;
                break;
        }
        return resourceId;
    }


}
