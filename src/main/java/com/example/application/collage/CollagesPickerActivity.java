/*
 * Shows collage layouts in a horizontal paged RecyclerView with a row of dot indicators under it,
 * and opens UserGalleryActivity with a picked position. The activity registers itself as listener
 * of the shared AdsManager. On every resume it requests a native ad and replaces the banner,
 * unless a stored no-ads preference is set, in which case both ad holders are hidden. A loaded
 * native ad hides the banner, and the nativeLoaded flag stops later banner loads from showing it
 * again.
 */
package com.example.application.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.adapters.ItemCollageAdapter;
import com.example.application.collage.adapters.PagerAdapter;
import com.example.application.collage.helpers.ConstantsHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class CollagesPickerActivity extends OverWatchActivity implements AdsManager.AdManagerListener,View.OnClickListener {

    private RecyclerViewPager collagePager;
    private RelativeLayout BannerHolder,NativeHolder;
    /**
     * This flag is set once a native ad loads and is not reset here, so the banner stays hidden
     * for the rest of this activity's life.
     */
    private boolean nativeLoaded=false;
    private LinearLayout indicatorContainer;
    /**
     * Both bitmaps are drawn once in onFirstInit and shared by every dot. They must exist before
     * refreshDownIndicator(int) runs, or the dots get null images.
     */
    private Bitmap bigCircle,litCircle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collages_picker);

        // The created manager is not kept here. Later code reaches it only through
        // AdsManager.getInstance(), which is null-checked at every use.
        new AdsManager(getApplicationContext(),true);

        if (AdsManager.getInstance()!=null){
            AdsManager.getInstance().setAdManagerListener(CollagesPickerActivity.this);
        }
        // This must run before setCollageAdapter, which uses collagePager.
        findViews();
        setCollageAdapter();
    }

    private void findViews(){
        BannerHolder=findViewById(R.id.adView);
        NativeHolder=findViewById(R.id.relativeNativeSmall);
        indicatorContainer=findViewById(R.id.indicatorContainer);
        collagePager=findViewById(R.id.collagePager);
    }

    public void setCollageAdapter(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL, false);
        collagePager.setLayoutManager(mLayoutManager);

        PagerAdapter collageRecyclerAdapter = new PagerAdapter(this);
        collagePager.setAdapter(collageRecyclerAdapter);

        // Page changes move the highlight by index, so this relies on dot i standing for page i.
        collagePager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                refreshDownIndicator(oldPosition, newPosition);
            }
        });
    }

    @Override
    protected void onFirstInit() {
        // The circles are generated before the dots are built, because each dot takes them.
        generateBigCircle();
        generateLitCircle();
        // The dot count is collages.size() / NUM_OF_ELEMENTS with integer division. For example,
        // 20 collages give 2 dots, and fewer than 9 give none.
        refreshDownIndicator(ConstantsHelper.getInstance().collages.size() / ItemCollageAdapter.NUM_OF_ELEMENTS);
    }



    /**
     * Draws a filled disk of radius 18 that covers a 36×36 bitmap. The lit circle below is 32×32
     * with radius 16, so it is slightly smaller than the base dot.
     */
    private void  generateBigCircle(){
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.innerOfCircleColor));
        bigCircle = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bigCircle);
        canvas.drawCircle(18, 18, 18, paint);
    }

    private void  generateLitCircle(){
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.innerOfSelectedCircleColor));
        litCircle = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(litCircle);
        canvas.drawCircle(16, 16, 16, paint);
    }

    /**
     * Rebuilds every dot from scratch. Each dot has a base image and an overlaid lit image, and
     * the lit one is visible only on the pager's current position. Clicking a dot scrolls the
     * pager to the index kept in its tag.
     */
    public void refreshDownIndicator(int total) {
        if (indicatorContainer != null) {
            indicatorContainer.removeAllViews();
            indicatorContainer.setWeightSum(total + 10);
            for (int i = 0; i < total; i++) {
                // With a null parent, the item root's layout_ attributes are dropped, so addView
                // gives it the container's default layout params.
                RelativeLayout indicatorItem = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_indicator, null);
                ((ImageView)indicatorItem.findViewById(R.id.navigation)).setImageBitmap(bigCircle);
                ((ImageView)indicatorItem.findViewById(R.id.navigationCurrent)).setImageBitmap(litCircle);
                if (collagePager.getCurrentPosition() == i)
                    indicatorItem.findViewById(R.id.navigationCurrent).setVisibility(View.VISIBLE);
                else
                    indicatorItem.findViewById(R.id.navigationCurrent).setVisibility(View.INVISIBLE);
                indicatorItem.setTag(i);
                indicatorItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collagePager.scrollToPosition((Integer) view.getTag());
                    }
                });
                indicatorContainer.addView(indicatorItem);
            }
        }
    }

    /**
     * Toggles only the two affected dots, without rebuilding the row. getChildAt returns null for
     * an index with no dot, hence the checks. For example, going from page 1 to page 2 with only
     * dots 0 and 1 hides dot 1 and lights none.
     */
    public void refreshDownIndicator(int old, int current) {
        if (indicatorContainer != null) {
            RelativeLayout indicatorItem_old = (RelativeLayout) indicatorContainer.getChildAt(old);
            if (indicatorItem_old != null) {
                (indicatorItem_old.findViewById(R.id.navigationCurrent)).setVisibility(View.INVISIBLE);
            }
            RelativeLayout indicatorItem_current = (RelativeLayout) indicatorContainer.getChildAt(current);
            if (indicatorItem_current != null) {
                (indicatorItem_current.findViewById(R.id.navigationCurrent)).setVisibility(View.VISIBLE);
            }
            indicatorContainer.invalidate();
        }
    }

    /**
     * The chosen collage index travels in the "position" extra.
     */
    public void clickedOnItemInGrid(int position){
        Intent intent=new Intent(CollagesPickerActivity.this,UserGalleryActivity.class);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // Finishing happens here only when showUnityAd returns false. When it returns true,
        // finishing is left to onInterstitialClose.
        if (AdsManager.getInstance()!=null){
            if (!AdsManager.getInstance().showUnityAd())finish();
        }
    }

    @Override
    public void onInterstitialLoaded(String location) {

    }

    @Override
    public void onInterstitialClose(String location) {
        finish();
    }

    @Override
    public void onInterstitialShow(String location) {

    }

    @Override
    public void onNativeClicked() {
        // A clicked native ad triggers a fresh request, and onNativeLoaded swaps in the result.
        if (AdsManager.getInstance()!=null)AdsManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // A null ad or a missing holder hides the native holder and leaves the banner as it was.
        if (unifiedNativeAd!=null&&NativeHolder!=null) {
            nativeLoaded=true;
            if (BannerHolder!=null)BannerHolder.setVisibility(View.GONE);
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                    .inflate(R.layout.item_native, null);
            // The asset views are registered before setNativeAd, so the ad view binds to them.
            adView.setMediaView(adView.findViewById(R.id.contentad_image));
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            ((TextView) adView.getHeadlineView()).setText(reformatText(unifiedNativeAd.getHeadline(),30));
            ((TextView) adView.getBodyView()).setText(reformatText(unifiedNativeAd.getBody(),90));
            ((TextView) adView.getCallToActionView()).setText(reformatText(unifiedNativeAd.getCallToAction(),15));

            // By this point, headline, body and call-to-action texts have been cut to 30, 90 and
            // 15 characters.
            adView.setNativeAd(unifiedNativeAd);
            // The holder is cleared first, so only the newest native ad view shows.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(adView);
        }else {
            if (NativeHolder!=null)NativeHolder.setVisibility(View.GONE);
        }
    }

    /**
     * null, an absent text, becomes "". For example, a 35-character headline with cutOff 30
     * becomes its first 30 characters plus "...", 33 in all.
     */
    public CharSequence reformatText(CharSequence charSequence, int cutOff){
        if (charSequence == null) return "";
        // A text exactly cutOff long is returned as is, without the dots.
        if (charSequence.length()<=cutOff){
            return charSequence;
        }else {
            return charSequence.subSequence(0,cutOff) +"...";
        }
    }
    @Override
    public void onBannerClicked() {
        // The cast assumes the holder's first child is the AdView added by restartAd or here. The
        // clicked banner is destroyed and replaced by a new one.
        if (BannerHolder!=null && BannerHolder.getChildCount()>0){
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance()!=null)BannerHolder.addView(AdsManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        // The banner appears only if no native ad has loaded.
        if (BannerHolder!=null&&!nativeLoaded)BannerHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder!=null)BannerHolder.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // AdsManager.inApp stays false while this screen is paused and is set true again in
        // onResume.
        AdsManager.inApp=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.inApp=true;
        restartAd();
    }

    private void restartAd(){
        // The no-ads flag is read from a preference file named after the package plus a string
        // resource. It defaults to false, meaning ads are shown.
        if (getSharedPreferences(getPackageName() + getString(R.string.shared_pref_in_app_name), MODE_PRIVATE).getBoolean(getResources().getString(R.string.no_ads_id), false)) {
            if (BannerHolder!=null&& BannerHolder.getChildCount()>0){
                ((AdView) BannerHolder.getChildAt(0)).destroy();
                BannerHolder.setVisibility(View.GONE);
            }
            if (NativeHolder!=null){
                NativeHolder.setVisibility(View.GONE);
            }
        }else {
            if (AdsManager.getInstance() != null) {
                AdsManager.getInstance().setAdManagerListener(CollagesPickerActivity.this);
                // The listener is set just before this request, so the result reaches
                // onNativeLoaded of this activity.
                AdsManager.getInstance().getNativeAd();
            }

            if (BannerHolder != null) {
                if (AdsManager.getInstance() != null) {
                    // The banner of an earlier resume is destroyed and replaced, so only one shows.
                    if (BannerHolder.getChildCount() > 0) ((AdView) BannerHolder.getChildAt(0)).destroy();
                    BannerHolder.removeAllViews();
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                } else {
                    // This branch runs when no AdsManager instance exists. The holder is looked up
                    // again and emptied, and it gets a banner only if an instance exists by the
                    // inner check.
                    BannerHolder = findViewById(R.id.adView);
                    BannerHolder.removeAllViews();
                    if (AdsManager.getInstance() != null) BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's AdView is destroyed. The shared ad and in-app managers belong to the main
        // screen, which tears them down.
        if (BannerHolder!=null&& BannerHolder.getChildCount()>0){
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
    }
}
