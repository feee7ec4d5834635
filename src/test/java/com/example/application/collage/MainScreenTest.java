/*
 * Checks the main activity and the screens it opens under Robolectric. It covers the drawable
 * lists, the storage permission flow before the collage picker, the privacy policy screen, the
 * remove-ads purchase, and where banner, native and interstitial ads appear. Each test starts from
 * reset statics and a main activity brought through setup with its looper idled. visitPicker
 * drives the lifecycle by hand so that pause, stop, restart and resume between main and picker
 * come in the order of a real switch between them.
 */
package com.example.application.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.helpers.ConstantsHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The main screen, privacy policy, remove ads, exit and the ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Static state is cleared before the activity is built, so nothing from an earlier test is
        // seen during its setup.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String entry(ArrayList<Integer> list, int index) {
        // Turns a stored drawable id back into its resource name so the asserts stay readable.
        return app.getResources().getResourceEntryName(list.get(index));
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Pops the next started intent. It returns the class name for explicit intents, the action
        // for implicit ones, and null when none is queued.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /** Opens the picker from the main screen, goes back (after its video) and returns to the main screen. */
    private void visitPicker() {
        // The permission is granted first so the click opens the picker directly.
        shadowOf(app).grantPermissions(STORAGE);
        main.findViewById(R.id.collages).performClick();
        // Pausing main, building the picker and then stopping main mirrors the order of a real
        // activity switch.
        controller.pause();
        ActivityController<CollagesPickerActivity> picker =
                Robolectric.buildActivity(CollagesPickerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.stop();
        picker.get().onBackPressed();
        // Back does not finish the picker at once. Idling lets its pending work complete before
        // isFinishing is checked.
        idle();
        assertTrue(picker.get().isFinishing());
        picker.pause();
        // Main comes back through restart and resume before the picker is destroyed.
        controller.restart().resume();
        picker.stop().destroy();
        idle();
    }

    @Test
    public void mainScreenListsDrawablesAndOpensPickerOnceStorageIsAllowed() {
        ConstantsHelper lists = ConstantsHelper.getInstance();
        // Templates are numbered from 1, so index 9 holds template_pattern10, while frames,
        // colours and patterns start at 0.
        assertEquals(45, lists.collages.size());
        assertEquals("template_pattern1", entry(lists.collages, 0));
        assertEquals("template_pattern10", entry(lists.collages, 9));
        assertEquals("frame_s0", entry(lists.frames, 0));
        assertEquals(36, lists.filters.size());
        assertEquals("filter_thumb35", entry(lists.filters, 35));
        assertEquals("color0", entry(lists.colors, 0));
        assertEquals("pattern0", entry(lists.patterns, 0));

        main.findViewById(R.id.collages).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Without the permission the click asks for storage with code 102.
        assertEquals(102, request.requestCode);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted());
        shadowOf(app).grantPermissions(STORAGE);
        // Granting the permission and delivering the result opens the picker.
        main.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CollagesPickerActivity.class.getName(), nextStarted());
    }

    @Test
    public void deniedStorageAsksAgainOrSendsToSettings() {
        // With a rationale, a denial shows an explaining dialog and starts nothing until the user
        // taps yes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        main.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_storage_gallery), shadowOf(rationale).getMessage().toString());
        assertNull(nextStarted());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Yes asks for the permission again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted());

        // Without a rationale, the dialog sends the user to the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        main.onRequestPermissionsResult(102, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.permission_storage_gallery_settings), shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen was started for a result, which is delivered back below.
        Intent settingsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted());

        // back from settings without the permission nothing opens; with it the picker opens
        shadowOf(main).receiveResult(settingsIntent, 0, null);
        // The permission is still denied, so the result opens nothing.
        assertNull(nextStarted());
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(main).receiveResult(settingsIntent, 0, null);
        assertEquals(CollagesPickerActivity.class.getName(), nextStarted());
    }

    @Test
    public void privacyPolicyHasLinksAndBackTakesEveryOtherTurnForAnAd() {
        main.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PPActivity.class.getName(), intent.getComponent().getClassName());

        PPActivity first = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
        TextView link = first.findViewById(R.id.txtPrivacyPolicyLink);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        // The policy text has exactly one URL span and link movement, so its link is tappable.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        idle();
        // fireRate 2: the first back is no turn and closes at once
        first.onBackPressed();
        assertTrue(first.isFinishing());

        PPActivity second = Robolectric.buildActivity(PPActivity.class, intent).setup().get();
        idle();
        second.onBackPressed();
        // Back on a second screen is an ad turn, so the screen is not finishing at once.
        assertFalse(second.isFinishing());
        idle();
        // the interstitial opened and closed, and its close finished the screen
        assertTrue(second.isFinishing());
    }

    @Test
    public void removeAdsPurchaseEndsUnpaidUnlessTheProductIsOwnedAfterPickerVisits() {
        // Two visits to the picker, each with its own pause and resume of main.
        visitPicker();
        visitPicker();
        RelativeLayout banner = main.findViewById(R.id.adView);
        TextView removeAds = main.findViewById(R.id.removeAdsText);
        // each resume replaced the banner, so one shows
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Without ownership the flow ends unpaid: the no-ads preference stays false and the button
        // stays visible.
        removeAds.performClick();
        idle();
        assertFalse(TestSupport.inAppPreferences().getBoolean(main.getString(R.string.no_ads_id), false));
        controller.pause().resume();
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // Once the no-ads product is owned, the next click stores the flag under that product id.
        BillingClient.markOwned(main.getString(R.string.no_ads_id));
        removeAds.performClick();
        idle();
        assertTrue(TestSupport.inAppPreferences().getBoolean(main.getString(R.string.no_ads_id), false));
        // After the flag is stored, the next resume hides both the banner and the remove-ads
        // button.
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, removeAds.getVisibility());
        // With no-ads set, both ad calls report that no ad is shown.
        assertFalse(AdsManager.getInstance().showUnityAd());
        assertFalse(AdsManager.getInstance().showAd(main.getString(R.string.Back)));
    }

    @Test
    public void backPlaysExitVideoOnceThenClosesAfterPickerVisit() {
        visitPicker();
        // Back first plays the exit video, so main is not finishing until the looper runs.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle();
        assertTrue(main.isFinishing());
        // The ExitAd flag in the .Exit preferences records that the exit ad ran.
        assertTrue(main.getSharedPreferences(main.getPackageName() + ".Exit", 0).getBoolean("ExitAd", false));
    }

    @Test
    public void pickerShowsNativeAdInPlaceOfBanner() {
        // A pause and resume after setup, as when returning to the picker.
        CollagesPickerActivity picker = Robolectric.buildActivity(CollagesPickerActivity.class).setup().pause().resume().get();
        idle();
        RelativeLayout nativeHolder = picker.findViewById(R.id.relativeNativeSmall);
        // The native ad takes the banner's place: its holder shows while the banner is gone but
        // still holds one view.
        assertEquals(View.VISIBLE, nativeHolder.getVisibility());
        assertTrue(nativeHolder.getChildAt(0) instanceof UnifiedNativeAdView);
        RelativeLayout banner = picker.findViewById(R.id.adView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // an ad without its optional body shows an empty body
        picker.onNativeLoaded(new UnifiedNativeAd() {
            @Override
            public String getBody() {
                return null;
            }
        });
        // A null body becomes empty text.
        assertEquals("", ((TextView) nativeHolder.findViewById(R.id.contentad_body)).getText().toString());
    }
}
