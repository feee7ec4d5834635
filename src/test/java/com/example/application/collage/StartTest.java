/*
 * Checks start-up: the manifest's launcher activity runs as the splash and must hand off to the
 * main screen only while resumed, and billing results at start either switch ads off or raise a
 * toast. Time is Robolectric's virtual main-looper clock, so every wait is counted in looper
 * milliseconds, and each test begins from resetStatics.
 */
package com.example.application.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;
import com.example.application.collage.Manager.AdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app starts from the manifest's launcher and reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void launcherShowsStartAdThenOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationClass);
        assertTrue(((ApplicationClass) app).WIDTH > 0);
        // The launcher is looked up through the package manager, so the test follows the manifest
        // rather than a named class; the cast below fails if it is not the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        LoadingActivity splash = (LoadingActivity) controller.get();
        // idle() runs what is already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        // the billing connection reported in, so the ad manager exists and the start ad loaded
        assertNotNull(AdsManager.getInstance());
        ProgressBar bar = splash.findViewById(R.id.progressBarLoading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s the bar is strictly between empty and full: loading has begun, but nothing
        // has been started.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        assertNull(shadowOf(app).getNextStartedActivity());
        // paused, the splash waits
        controller.pause();
        // Five seconds while paused start nothing; after resume, two more seconds are enough to
        // reach the main screen, and the splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        System.out.println("Launcher " + launcher.getSimpleName() + " reached " + next.getComponent().getShortClassName());
    }

    @Test
    public void ownedNoAdsProductFoundAtStartTurnsAdsOff() {
        // The no-ads product is marked owned before the splash exists, so the check at start finds
        // it.
        BillingClient.markOwned(RuntimeEnvironment.getApplication().getString(R.string.no_ads_id));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is stored in the in-app preferences under the product id, and no ad manager
        // is created.
        assertTrue(TestSupport.inAppPreferences().getBoolean(RuntimeEnvironment.getApplication().getString(R.string.no_ads_id), false));
        assertNull(AdsManager.getInstance());
    }

    @Test
    public void failedBillingConnectionShowsToast() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Called directly with false to take the failed-connection branch without a billing
        // exchange.
        splash.connectionStatus(false);
        assertEquals(splash.getString(R.string.inapp_connection_failed), ShadowToast.getTextOfLatestToast());
    }
}
