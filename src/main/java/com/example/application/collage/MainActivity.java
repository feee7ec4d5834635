/*
 * Runs the app's home screen. On creation it sets up the ad manager and the in-app purchase
 * manager, rebuilds the shared template, frame, filter, color and pattern lists through
 * ConstantsHelper.listRaw, and wires the privacy and collages buttons. Opening the collage picker
 * needs the storage write permission, and request code 102 is shared by the permission prompt and
 * the Settings round trip so both routes end in openCollages. onBackPressed and
 * onInterstitialClose work together through an "ExitAd" flag in a preferences file so an exit ad
 * can play before finishing, and onDestroy clears that flag. Each resume either rebuilds the
 * banner or hides ads once the no-ads purchase flag is set.
 */
package com.example.application.collage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.helpers.ConstantsHelper;
import com.example.application.collage.inapp.InAppManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class MainActivity extends OverWatchActivity implements AdsManager.AdManagerListener, View.OnClickListener {

    /**
     * Static, so both outlive this instance; onDestroy resets them to false.
     */
    public static boolean timeUp;
    public static boolean startedUnity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The new object is not kept here; the following lines reach the manager only through
        // getInstance and skip all setup when it returns null.
        new AdsManager(getApplicationContext(), true);

        if(AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(MainActivity.this);
            AdsManager.getInstance().loadUnityExitAd(this);
        }

        // Each list gets a fresh ArrayList before listRaw receives it with a name string and the
        // application context, so a re-created activity replaces the lists left by the previous
        // one.
        ConstantsHelper.getInstance().collages = new ArrayList<>();
        ConstantsHelper.getInstance().listRaw("template_pattern", getApplicationContext(), ConstantsHelper.getInstance().collages);
        ConstantsHelper.getInstance().frames = new ArrayList<>();
        ConstantsHelper.getInstance().listRaw("frame_s", getApplicationContext(), ConstantsHelper.getInstance().frames);
        ConstantsHelper.getInstance().filters = new ArrayList<>();
        ConstantsHelper.getInstance().listRaw("filter_thumb", getApplicationContext(), ConstantsHelper.getInstance().filters);
        ConstantsHelper.getInstance().colors = new ArrayList<>();
        ConstantsHelper.getInstance().listRaw("color", getApplicationContext(), ConstantsHelper.getInstance().colors);
        ConstantsHelper.getInstance().patterns = new ArrayList<>();
        ConstantsHelper.getInstance().listRaw("pattern", getApplicationContext(), ConstantsHelper.getInstance().patterns);

        findViews();

        privacyTxt = findViewById(R.id.privacyPolicy);
        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PPActivity.class));
            }
        });

        collagesBtn = findViewById(R.id.collages);
        collagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the write permission the system prompt is shown and the picker opens
                // later from onRequestPermissionsResult; with it the picker opens at once.
                if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                else
                    openCollages();
            }
        });

        // A new InAppManager is built only when getInstance returns null, so an existing one is
        // kept; either way it is then marked as finished loading.
        if(InAppManager.getInstance() == null) {
            new InAppManager(MainActivity.this, MainActivity.this);
        }

        if(InAppManager.getInstance() != null) {
            InAppManager.getInstance().setFinishedLoading(true);
        }

        removeAdsHolder = findViewById(R.id.removeAdsText);
    }

    /**
     * Container for the banner; the ad callbacks, restartAd and onDestroy cast its first child,
     * when present, to AdView.
     */
    private RelativeLayout BannerHolder;
    /**
     * Remove-ads label; restartAd either gives it this activity as click listener or hides it once
     * ads are off.
     */
    TextView removeAdsHolder;

    TextView privacyTxt, collagesBtn;

    private void findViews(){
        BannerHolder = findViewById(R.id.adView);
    }

    private void openCollages(){
        Intent intent = new Intent(MainActivity.this, CollagesPickerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(requestCode == 102)
                    openCollages();
            }else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == 102) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // show a rationale message and ask for the storage permission again
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    } else {
                        // When no rationale is to be shown, as after the user chose not to be
                        // asked again, a new request would not prompt, so this dialog sends the
                        // user to this app's details page in Settings instead.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // Started for result with 102 so onActivityResult re-checks the
                                // permission when the user returns from Settings.
                                startActivityForResult(intent, 102);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Does not call super; only the Settings round trip (code 102) is handled, and the picker
        // opens only if the permission is now granted, whatever resultCode says.
        if (requestCode == 102 ) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                openCollages();
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Only the exit placement matters: storing ExitAd as true before calling onBackPressed
        // makes that call take its first branch and finish, so the ad is not shown a second time.
        if (placement.equalsIgnoreCase(getString(R.string.ExitAd))) {
            SharedPreferences exit = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
            exit.edit().putBoolean("ExitAd", true).apply();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // An exit ad already shown, or no ad manager, finishes at once; otherwise showUnityAd is
        // tried, and when it returns true the activity stays open until onInterstitialClose calls
        // back into here. A false result finishes directly.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("ExitAd",false))
            finish();
        else if(AdsManager.getInstance() == null) {
           finish();
        } else if (AdsManager.getInstance().showUnityAd()) {

        } else {
           finish();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onBannerLoaded() {
        if(BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }
    @Override
    public void onBannerClicked() {
        if(BannerHolder != null) {
            // A click swaps the banner: the current AdView is destroyed and removed, and a new one
            // from getBanner is added when a manager exists; with no manager the holder stays
            // empty.
            if(BannerHolder.getChildCount() > 0) {
                ((AdView) (BannerHolder.getChildAt(0))).destroy();
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() == null) {
                } else {
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // inApp is static and is set false here and true in onResume, so it tracks whether this
        // screen is in the foreground.
        AdsManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.inApp = true;
        restartAd();
    }

    private void restartAd() {
        // The no-ads flag lives in a preferences file named from the package plus a string
        // resource and is keyed by another string resource; when it is true the current banner is
        // destroyed, its holder hidden, and the remove-ads label hidden and made unclickable.
        if (getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name),
                Context.MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id),
                false)) {
            if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
                ((AdView) (BannerHolder.getChildAt(0))).destroy();
                BannerHolder.setVisibility(View.GONE);
            }
            if(removeAdsHolder != null){
                removeAdsHolder.setVisibility(View.GONE);
                removeAdsHolder.setOnClickListener(null);
            }
        } else {
            if(removeAdsHolder != null){
                // While ads are on the label starts a purchase through onClick, and the listener
                // is set again on each resume because PPActivity also calls setAdManagerListener.
                removeAdsHolder.setOnClickListener(MainActivity.this);
            }
            if (AdsManager.getInstance() != null) {
                AdsManager.getInstance().setAdManagerListener(this);
            }
            if (BannerHolder != null) {
                if (AdsManager.getInstance() != null) {
                    // The banner of an earlier resume is destroyed and replaced, so only one shows.
                    if (BannerHolder.getChildCount() > 0) ((AdView) BannerHolder.getChildAt(0)).destroy();
                    BannerHolder.removeAllViews();
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }else{
                    // With no manager the holder is looked up again and emptied; a banner is added
                    // only if getInstance returns an instance at this second check.
                    BannerHolder = findViewById(R.id.adView);
                    BannerHolder.removeAllViews();
                    if (AdsManager.getInstance() != null) {
                        BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timeUp = false;
        startedUnity = false;

        // Clearing ExitAd lets the next launch offer the exit ad again, since onBackPressed
        // finishes without an ad while the flag is true.
        SharedPreferences exit = getSharedPreferences(getPackageName() + ".Exit", MODE_PRIVATE);
        exit.edit().putBoolean("ExitAd", false).apply();


        // Only the banner's AdView is destroyed here; the ad and billing managers are then shut
        // down through exitApp and destroy.
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) (BannerHolder.getChildAt(0))).destroy();
        }
        if(AdsManager.getInstance() != null) {
            AdsManager.getInstance().exitApp();
        }
        if (InAppManager.getInstance() != null) {
            InAppManager.getInstance().destroy();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the remove-ads label is handled; it calls beginPurchase(0) and does nothing when no
        // InAppManager exists.
        switch (view.getId()) {
            case R.id.removeAdsText: {
                if(InAppManager.getInstance() == null)
                    return;
                InAppManager.getInstance().beginPurchase(0);
                break;
            }
        }
    }

}
