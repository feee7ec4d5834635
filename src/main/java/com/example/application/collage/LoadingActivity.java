/*
 * Splash screen that hands its progress bar and the loading_time_ms value to a LoadingController,
 * whose timer follows pause and resume. It creates the InAppManager at start. When the
 * InAppManager reports its connection, the activity creates the AdsManager unless the no-ads
 * preference is set, and registers as listener of both. An interstitial loaded for the StartAd
 * location is flagged on the controller. Any interstitial closing calls startMain.
 */
package com.example.application.collage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.helpers.LoadingController;
import com.example.application.collage.inapp.InAppManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class LoadingActivity extends OverWatchActivity implements AdsManager.AdManagerListener, InAppManager.InAppConnectionListener {

    private LoadingController mLoadingHelper;
    ProgressBar progressBar;
    int loadingTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The new manager is reached afterwards only through InAppManager.getInstance().
        new InAppManager(this,LoadingActivity.this);
        if (InAppManager.getInstance()!=null) {
            InAppManager.getInstance().setInAppConnectionListener(LoadingActivity.this);
            InAppManager.getInstance().setFinishedLoading(false);
        }
        progressBar = findViewById(R.id.progressBarLoading);
        loadingTime = getResources().getInteger(R.integer.loading_time_ms);
        mLoadingHelper = new LoadingController(LoadingActivity.this, progressBar,loadingTime);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp=false;
        // The loading timer pauses with the activity and resumes in onResume.
        mLoadingHelper.onPauseTimer();
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            AdsManager.inApp=true;
            mLoadingHelper.onResumeTimer();
        } catch (Exception e) {
        }


    }

    public void startMain() {
        Intent mainintent = new Intent(LoadingActivity.this, MainActivity.class);
        startActivity(mainintent);
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }



    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onInterstitialLoaded(String location) {
        // Only the StartAd location sets the flag, compared without regard to case; other
        // locations are ignored.
        if (location.equalsIgnoreCase(getString(R.string.StartAd))){
            mLoadingHelper.startAdLoaded=true;
        }
    }

    @Override
    public void onInterstitialClose(String location) {

        startMain();
    }

    @Override
    public void onInterstitialShow(String location) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }


    @Override
    public void onBackPressed() {
        // back is ignored while loading
    }

    @Override
    public void connectionStatus(boolean isOK) {
        // The AdsManager is created whether or not the connection worked. The failure toast is an
        // addition, and the no-ads preference alone decides whether ads are set up.
        if (!getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id), false)) {
            new AdsManager(LoadingActivity.this,true);
            if (AdsManager.getInstance()!=null)AdsManager.getInstance().setAdManagerListener(LoadingActivity.this);
        }

        if (!isOK){
            Toast.makeText(LoadingActivity.this,getResources().getString(R.string.inapp_connection_failed),Toast.LENGTH_LONG).show();
        }
    }
}
