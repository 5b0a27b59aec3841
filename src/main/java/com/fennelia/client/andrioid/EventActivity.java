package com.fennelia.client.andrioid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.CustomActionBarHelper;
import com.fennelia.client.andrioid.util.Logger;
import com.fennelia.client.andrioid.util.ScreenEnum;

/**
 * Hosts the emergency tracking screen and keeps it visible and working while the phone is locked
 * or the user leaves it.
 */
public class EventActivity extends BaseSherlockFragmentActivity {

    private static final String TAG = "EventActivity";
    private WOMApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_content);

        Logger.log(TAG, "oncreate ");


        app = (WOMApplication) getApplication();
        // make sure we don't go to sleep (calls count as activity from user
        // view)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // These flags let the screen turn on and show above the lock screen without the user
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // With no stored name the event screen has nothing to run, so the activity closes at once
        // and no service starts.
        if (app.getName() == null) {
            finish();
        } else {

            // start the service
            app.startLocationService();

            CustomActionBarHelper.setupCustomActionBar(this);
            getSupportActionBar().hide();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_content, EventFragment.create())
                    .commit();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch rather than
        // the first one.
        setIntent(intent);
    }

    public void goToAfterEvent(Fragment fragment) {
        replaceFragment(fragment, ScreenEnum.AFTER_EVENT, true, getString(R.string.menu_you_are_safe));
    }

    @Override
    protected void onResume() {
        // Important: need to call activityResumed if the activity happens to be
        // in background
        super.onResume();
        // Lets the application track whether any activity is in the foreground; it must be paired
        // with activityPaused.
        WOMApplication.activityResumed();


    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop listening event if setting is off
        if (app.isShakingEmergencySettingOff()) {
            app.stopListenOnShakingEvent();
        }
        // Important: need to call activityPaused if the activity happens to be
        // backgorund
        WOMApplication.activityPaused();
    }

    @Override
    public void onBackPressed() {


        Fragment currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);

        //go back to main activity if tracking is finished
        if (app.getScreen().equals(ScreenEnum.AFTER_EVENT)) {
            Intent returnIntent = new Intent(this, MainActivity.class);
            startActivity(returnIntent);
        } else if (currentFragment instanceof EventFragment) {

            //if tracking is not finishing
            if (((EventFragment) currentFragment).isExtendLayoutDisplayed()) {
                ((EventFragment) currentFragment).cancelExtending();

            } else {


                // The task is moved to the background rather than finished, so tracking keeps
                // running.
                moveTaskToBack(true);

            }
        } else {
            // Don't remove code below as we still process tracking event in
            // background so we need to make the app run in background when back
            // button is pressed
            moveTaskToBack(true);
        }
    }

}
