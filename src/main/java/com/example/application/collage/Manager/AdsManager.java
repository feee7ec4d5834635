/*
 * Runs the app's ads: AdMob start and per-placement interstitials, banners and native ads, plus
 * Unity video ads, and reports their events to a single AdManagerListener. The constructor
 * registers the static instance and reads the placement IDs and fire rates from resources. Unless
 * the no-ads preference is set, it either loads the start interstitial first or calls initAllAds
 * directly; when the start ad loads or fails, initAllAds runs, which creates and loads one
 * interstitial per placement. showAd counts calls per placement, shows that placement's
 * interstitial only on every n-th call, and otherwise may fall back to a Unity video. Unity ads
 * depend on loadUnityExitAd having been called first, because it stores the activity that both
 * Unity show methods use.
 */
package com.example.application.collage.Manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.example.application.collage.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one live instance is kept in the static field: the first constructor call sets it and
 * exitApp clears it.
 */
public class AdsManager {

    /**
     * Set to true by the constructor. showStartAd, showAd, getBanner, getNativeAd and showUnityAd
     * each check it, together with the no-ads preference, before doing anything.
     */
    public static boolean inApp;
    public static AdsManager instance;
    /**
     * Holds the no-ads flag under the key from R.string.no_ads_id; when it is true, the
     * constructor loads nothing and the guarded show methods return false.
     */
    private SharedPreferences inAppSharedPreferences;

    private boolean isAllAdsInit;
    /**
     * Set when showAd or onAdClosed starts a reload, and cleared only when a load fails; it is one
     * flag shared by all placements, so showAd's retry load runs at most once until some load
     * fails.
     */
    private boolean startedLoading;
    /**
     * Set just before an interstitial is shown and cleared in its onAdClosed; while it is true,
     * showAd neither counts nor shows.
     */
    private boolean interstitialIsShow;
    private Context mContext;

    /**
     * placementsAM, fireRates, fireRateCounter and amInterstitialAds are index-aligned, and a
     * placement's index is the position string passed to showAd.
     */
    private String[] placementsAM;
    private String[] fireRates;
    private int[] fireRateCounter;
    /**
     * Null until initAllAds runs, so loadAds and showAd depend on that call having happened.
     */
    private List<InterstitialAd> amInterstitialAds;

    /**
     * One request object reused for every interstitial and banner load.
     */
    private AdRequest adRequest;

    /**
     * Assigned only in loadUnityExitAd; both Unity show methods pass it to UnityAds.show.
     */
    private Activity activityUnityAd;

    private UnityAdsListener unityAdsListener;

    private InterstitialAd amStartInterstitialAd;
    /**
     * Queue that getNativeAd takes the oldest ad from; createNativeAd delivers its ads straight to
     * the listener instead of adding them here.
     */
    private ArrayList<UnifiedNativeAd> arrayNativeAd;

    private AdManagerListener adManagerListener;

    public void setAdManagerListener(AdManagerListener adManagerListener) {
        this.adManagerListener = adManagerListener;
    }

    public static AdsManager getInstance() {
        return instance;
    }


    /*constructor */
    public AdsManager(Context context, boolean isFirst) {
        // A second construction returns at once and leaves this object's fields unset; getInstance
        // keeps returning the first manager.
        if (instance != null) return;

        adRequest = new AdRequest.Builder().build();
        instance = this;
        arrayNativeAd = new ArrayList<>();
        mContext = context;
        isAllAdsInit = false;
        interstitialIsShow = false;
        startedLoading = false;
        // The preferences file name is the package name followed by the resource suffix.
        inAppSharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + mContext.getString(R.string.shared_pref_in_app_name), Context.MODE_PRIVATE);


        try {

            // AdMob is initialised only when the app ID resource is non-empty, differs from that
            // literal, and the no-ads flag is off; a missing resource is caught and printed.
            if (!"app_id_za_adMob".equalsIgnoreCase(mContext.getString(R.string.AdMobAppID)) && (mContext.getString(R.string.AdMobAppID).length() > 0) && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false))
                MobileAds.initialize(context, mContext.getString(R.string.AdMobAppID));

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        /*placements interstitials AdMob*/
        placementsAM = mContext.getResources().getStringArray(R.array.interstitialArrayAM);

        /*frequency*/
        fireRates = mContext.getResources().getStringArray(R.array.fireRate);
        inApp = true;
        unityAdsListener = new UnityAdsListener();

        // With isFirst the start interstitial loads first and its callbacks start the rest;
        // otherwise the placement interstitials load immediately.
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
            if (isFirst) {
                loadAMStartInterstitial();
            } else {
                initAllAds();
            }
        }
    }




    private void loadAMStartInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The start ad and its listener are created once, so later calls only retry the load.
        if (amStartInterstitialAd == null) {
            amStartInterstitialAd = new InterstitialAd(mContext);
            amStartInterstitialAd.setAdUnitId(mContext.getString(R.string.startAM));

            amStartInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (adManagerListener != null)
                        adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.StartAd));

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("INTERSTITIAL_START_AM", "Error: " + i);
                    // On failure the regular interstitials are still initialised, so the start ad
                    // failing does not block them.
                    initAllAds();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("INTERSTITIAL_START_AM", "Loaded");

                    if (adManagerListener != null)
                        adManagerListener.onInterstitialLoaded(mContext.getResources().getString(R.string.StartAd));

                    // The guard in initAllAds makes repeated start-ad callbacks harmless.
                    initAllAds();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    if (adManagerListener != null)
                        adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.StartAd));
                }
            });
        }

        if (!amStartInterstitialAd.isLoaded() || !amStartInterstitialAd.isLoading())
            amStartInterstitialAd.loadAd(adRequest);

    }




    void initAllAds() {
        // Runs its body at most once per manager; later calls do nothing.
        if (!isAllAdsInit) {
            isAllAdsInit = true;

            amInterstitialAds = new ArrayList<>();

            // Each placement counter starts at 0, so the first showAd call for a placement makes
            // it 1.
            fireRateCounter = new int[placementsAM.length];

            for (int i = 0; i < placementsAM.length; i++) {
                amInterstitialAds.add(initAMInterstitial(placementsAM[i], i));
                fireRateCounter[i] = 0;
            }

            loadAds();
        }
    }


    void loadAds() {
        for (int i = 0; i < placementsAM.length; i++) {
            if (!amInterstitialAds.get(i).isLoaded() || !amInterstitialAds.get(i).isLoading())
                amInterstitialAds.get(i).loadAd(adRequest);
        }

    }




    /**
     * Returns true only when the start interstitial was already loaded and show was called.
     */
    public boolean showStartAd() {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            if (amStartInterstitialAd != null && amStartInterstitialAd.isLoaded()) {
                amStartInterstitialAd.show();
                return true;
            }
        }

        return false;
    }



    public boolean showAd(String position) {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            // Before initialisation, a call only triggers initAllAds and returns false, without
            // touching any counter.
            if (isAllAdsInit) {

                if (!interstitialIsShow) {

                    // position must be a decimal index into the placement arrays; non-numeric text
                    // throws NumberFormatException and an out-of-range index throws.
                    int pos = Integer.parseInt(position);

                    fireRateCounter[pos]++;

                    // Example: with fire rate "3", the first two calls raise the counter to 1 and
                    // 2 and return false, and the third matches, resets it to 0 and tries to show.
                    // A rate of 0 or below never matches, because the counter is at least 1 when
                    // compared.
                    if (Integer.parseInt(fireRates[pos]) == fireRateCounter[pos]) {

                        fireRateCounter[pos] = 0;

                        if (amInterstitialAds.get(pos).isLoaded()) {
                            interstitialIsShow = true;
                            amInterstitialAds.get(pos).show();
                            return true;
                        } else {
                            // When the due interstitial is not ready, it is reloaded once and the
                            // Unity default video is tried in its place.
                            if (!startedLoading) {
                                startedLoading = true;
                                amInterstitialAds.get(pos).loadAd(adRequest);
                            }

                            return showUnityAd();
                        }
                    }
                }
            } else
                initAllAds();

        }

        return false;
    }


    /**
     * index is captured so that this ad's callbacks report, and reload, their own placement.
     */
    private InterstitialAd initAMInterstitial(String placement, final int index) {
        final InterstitialAd interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adManagerListener != null)
                    adManagerListener.onInterstitialShow(String.valueOf(index));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("INTERSTITIAL_AM", "Loaded");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.v("INTERSTITIAL_AM", "Failed" + i);
                // Clearing the flag allows showAd to start a retry load on a later due call.
                startedLoading = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing the flag lets showAd count and show again.
                interstitialIsShow = false;

                if (adManagerListener != null)
                    adManagerListener.onInterstitialClose(String.valueOf(index));

                // Reloads the closed placement right away so that its next due call can show it.
                if (!amInterstitialAds.get(index).isLoading() || !amInterstitialAds.get(index).isLoaded()) {
                    startedLoading = true;
                    amInterstitialAds.get(index).loadAd(adRequest);
                }
            }
        });

        return interstitialAd;
    }



    /**
     * Always returns a new AdView; when ads are off it is returned without a size, unit ID or
     * load.
     */
    public AdView getBanner(Activity context) {
        AdView adView = new AdView(context);

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(context.getResources().getString(R.string.bannerAM));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdClicked();
                    adManagerListener.onBannerClicked();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.v("BANNER_AM", "onAdFailedToLoad" + i);
                    adManagerListener.onBannerFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("BANNER_AM", "onAdLoaded");

                    // The flag is read again because it may have been set after the load started.
                    if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false))
                        adManagerListener.onBannerLoaded();

                }
            });


            // Reuses the shared request, building one first if this object has none.
            if (adRequest != null) {
                adView.loadAd(adRequest);
            } else {
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }

        return adView;
    }


    public void getNativeAd() {

        if (inApp && !inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false)) {

            // A queued ad is handed over synchronously; otherwise a new one is requested and
            // arrives later through onNativeLoaded.
            if (arrayNativeAd.isEmpty()) {
                createNativeAd();
            } else {
                adManagerListener.onNativeLoaded(arrayNativeAd.remove(0));
            }
        }
    }



    private void createNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(mContext, mContext.getString(R.string.nativeAM));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                adManagerListener.onNativeLoaded(unifiedNativeAd);
            }
        });

        // Puts the AdChoices overlay in the top-right corner of the native ad.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adManagerListener.onNativeClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.v("NATIVE: ", String.valueOf(i));
            }
        }).build();


        adLoader.loadAd(new AdRequest.Builder().build());

    }




    /************Unity**********/

    public void loadUnityExitAd(Activity context) {

        // The activity is stored on every call, even when the SDK is already initialised, so later
        // show calls use the latest one.
        activityUnityAd = context;
        if (unityAdsListener == null) unityAdsListener = new UnityAdsListener();
        // UnityAds is initialised once per process; the listener passed the first time stays
        // registered.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activityUnityAd, activityUnityAd.getResources().getString(R.string.exitUnity), unityAdsListener);
        }
    }

    public boolean showUnityAd() {

        // Uses the default video placement; it returns false if the SDK has not finished preparing
        // it.
        if (!inAppSharedPreferences.getBoolean(mContext.getResources().getString(R.string.no_ads_id), false) && inApp && UnityAds.isReady(mContext.getString(R.string.DefaultVideo))) {
            UnityAds.show(activityUnityAd, mContext.getString(R.string.DefaultVideo));
            return true;
        }
        return false;
    }



    /**
     * Checks only placement readiness, not the inApp or no-ads flags.
     */
    public boolean showUnityAdReward() {

        if (UnityAds.isReady(mContext.getString(R.string.RewardVideo))) {
            UnityAds.show(activityUnityAd, mContext.getString(R.string.RewardVideo));
            return true;
        }
        return false;
    }



    public void exitApp() {
        // After this, the next constructor call builds a fresh manager instead of returning early.
        instance = null;
    }

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {
            Log.v("UNITY_ADS", "Ready");
        }

        /**
         * Maps Unity placement names to the labels the listener expects: the default video is
         * reported as ExitAd, the reward video under its own name, and any other placement is
         * ignored.
         */
        @Override
        public void onUnityAdsStart(String s) {
            if (adManagerListener != null) {
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo))) {
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.ExitAd));
                } else if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.RewardVideo))) {
                    adManagerListener.onInterstitialShow(mContext.getResources().getString(R.string.RewardVideo));
                }
            }



        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (adManagerListener != null) {
                if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.DefaultVideo))) {
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.ExitAd));
                } else if (s.equalsIgnoreCase(mContext.getResources().getString(R.string.RewardVideo))) {
                    adManagerListener.onInterstitialClose(mContext.getResources().getString(R.string.RewardVideo));
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.v("UNITY_ADS", "Error: " + s);
        }
    }


    /**
     * Placement strings passed to these callbacks are either the StartAd, ExitAd or RewardVideo
     * resource text, or an interstitial's index as a decimal string.
     */
    public interface AdManagerListener {

        void onInterstitialLoaded(String placement);

        void onInterstitialShow(String placement);

        void onInterstitialClose(String placement);

        void onNativeLoaded(UnifiedNativeAd unifiedNativeAd);

        void onNativeClicked();

        void onBannerLoaded();

        void onBannerFailedToLoad();

        void onBannerClicked();
    }


}
