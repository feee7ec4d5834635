/*
 * Puts process-wide singletons and flags back to their start values, partly by reflection, so
 * state from one Robolectric test does not carry into the next; it also opens the in-app
 * preferences file for assertions.
 */
package com.example.application.collage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.billingclient.api.BillingClient;
import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.helpers.ConstantsHelper;
import com.example.application.collage.helpers.SharedPrefManager;
import com.example.application.collage.helpers.share.ShareController;
import com.example.application.collage.inapp.InAppManager;
import com.unity3d.ads.UnityAds;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Set;

/** Clears the process-wide state that a phone would start each app run without. */
final class TestSupport {
    private TestSupport() {
    }

    static void resetStatics() throws Exception {
        // The first native graphics call made on several threads at once can abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        AdsManager.instance = null;
        AdsManager.inApp = false;
        UserGalleryActivity.CLEAR_ALL = false;
        ConstantsHelper.LONG_CLICK = false;
        set(InAppManager.class, "instance", null);
        set(ConstantsHelper.class, "instance", null);
        set(SharedPrefManager.class, "instance", null);
        set(ShareController.class, "instance", null);
        set(UnityAds.class, "listener", null);
        set(UnityAds.class, "initialized", false);
        // The owned set is emptied in place, so the field keeps the same set object.
        Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Set<?>) owned.get(null)).clear();
    }

    static SharedPreferences inAppPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        // The file name is the package name followed by the shared_pref_in_app_name string.
        return app.getSharedPreferences(app.getPackageName() + app.getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on owner itself, not inherited ones; a
        // missing name throws NoSuchFieldException and fails setUp, and the null target works only
        // for a static field.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
