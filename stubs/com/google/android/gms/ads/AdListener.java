// Stand-in for the ad service (not served here): only the members this app calls, with blank ads.
package com.google.android.gms.ads;

/** Ad lifecycle callbacks, all empty by default. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdClosed() {
    }
}
