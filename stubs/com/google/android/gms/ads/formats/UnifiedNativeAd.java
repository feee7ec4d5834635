// Stand-in for the ad service (not served here): only the members this app calls, with blank ads.
package com.google.android.gms.ads.formats;

/** A blank native ad: its texts are empty. */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public String getHeadline() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }
}
