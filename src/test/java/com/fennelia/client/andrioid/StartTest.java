package com.fennelia.client.andrioid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.fennelia.client.andrioid.app.WOMApplication;
import com.fennelia.client.andrioid.util.ScreenEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts from the splash, with and without a stored token, and checks which screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithoutTokenShowsTheLandingPager() {
        // A fresh app has no token, so the splash opens the landing screen.
        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingScreenActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's intent, as a phone would start it.
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();
        assertNotNull(landing.getSupportFragmentManager().findFragmentByTag(ScreenEnum.LANDING_PAGER.name()));
        ViewPager pager = (ViewPager) landing.findViewById(R.id.landing_screen_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(landing.getString(R.string._2_tour_sign_up),
                ((Button) landing.findViewById(R.id.landing_screen_sign_up_button)).getText().toString());
    }

    @Test
    public void startWithTokenOpensTheMainScreen() {
        WOMApplication app = (WOMApplication) RuntimeEnvironment.getApplication();
        // No server is started here, yet "token" leads to the main screen: the splash decides from
        // the stored token alone.
        app.getUserPrefs().edit().putString("AUTH_TOKEN", "token").commit();

        SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
