/*
 * Shows the privacy policy screen and makes links in its body and link text views clickable
 * through LinkMovementMethod. It registers itself as the ad manager's listener, tries a "Back"
 * placement ad on back press, and finishes either at once or when any interstitial closes. onPause
 * and onResume toggle the static AdsManager.inApp flag the same way MainActivity does.
 */
package com.example.application.collage;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.example.application.collage.Manager.AdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PPActivity extends Activity implements AdsManager.AdManagerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Built with false, unlike MainActivity's true; the code after it reaches the manager only
        // through getInstance and handles null.
        new AdsManager(this, false);
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }

        ((TextView) findViewById(R.id.txtPrivacyPolicyBody)).setMovementMethod(LinkMovementMethod
                .getInstance());
        ((TextView) findViewById(R.id.txtPrivacyPolicyLink)).setMovementMethod(LinkMovementMethod
                .getInstance());
    }

    @Override
    public void onBackPressed() {
        if (AdsManager.getInstance() == null) {
            finish();
            return;
        }
        // showAd returning true leaves the screen open; onInterstitialClose then finishes it,
        // whatever the placement.
        if (!AdsManager.getInstance().showAd(getString(R.string.Back)))
            finish();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        AdsManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdsManager.inApp = true;
    }
}
