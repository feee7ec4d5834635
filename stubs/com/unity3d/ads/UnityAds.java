// Stand-in for the Unity video ad service (not served here): only the members this app calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Video ads: every placement is ready after initialize; show() reports start and then finish. */
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, final String placementId) {
        Handler handler = new Handler(Looper.getMainLooper());
        final IUnityAdsListener target = listener;
        if (target == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onUnityAdsStart(placementId);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
