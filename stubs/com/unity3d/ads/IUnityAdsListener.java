// Stand-in for the Unity video ad service (not served here): only the members this app calls.
package com.unity3d.ads;

/** Callbacks of the video ad service. */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
