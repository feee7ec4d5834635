/*
 * Runs the collage editor. The transparent regions of a template drawable are found, and each
 * becomes a CollageCustomArea placed over the template and filled with one of the paths passed in
 * "all_path". Footer submenus change the frame overlay or filter the current area's image.
 * InitTask finds the regions in the background and then builds the area views on the main thread,
 * after which the detection bitmaps are recycled. Save and share both capture centerContainer, and
 * clickOnSaveOrShare blocks a second request until the first reports back. AdsManager callbacks
 * switch between banner and native ads, and an interstitial shown after back, once a save has
 * happened, ends the editor when it closes.
 */
package com.example.application.collage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.adapters.BlobAdapter;
import com.example.application.collage.collage.help.ImageFilters;
import com.example.application.collage.customComponents.CollageCustomArea;
import com.example.application.collage.customComponents.CollageCustomDialog;
import com.example.application.collage.helpers.ConstantsHelper;
import com.example.application.collage.helpers.FooterManager;
import com.example.application.collage.helpers.flood.FloodFillThread;
import com.example.application.collage.helpers.save.AndroidFileIO;
import com.example.application.collage.helpers.save.FileIO;
import com.example.application.collage.helpers.save.SingleMediaScanner;
import com.example.application.collage.helpers.share.ShareController;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Serves as click handler for the footer buttons, item listener for BlobAdapter, status listener
 * for ShareController and ad listener for AdsManager, so all four kinds of callback work on the
 * state held here.
 */
public class CollageEditorActivity extends OverWatchActivity implements View.OnClickListener, BlobAdapter.MyInterface, ShareController.IShareTaskStatus, AdsManager.AdManagerListener {
    /**
     * Cleared in setData and set true in onBackPressed once a save has happened.
     */
    public boolean cmsShouldExit;
    /**
     * Result of the last SaveTask run: the written file, or null when saveImage failed.
     */
    File imageForShare;
    public RelativeLayout footer;
    /**
     * Seed point of the most recent region found by populateIndicator, in mask pixels.
     */
    public Point dot;
    /**
     * mask holds the decoded template during detection and is later reused in
     * InitTask.onPostExecute to carry each area's size; flood is the blank bitmap made for the
     * latest region; onlyBlack is recycled at the end of InitTask.onPostExecute if set.
     */
    Bitmap onlyBlack, flood, mask;
    /**
     * Pixel buffer the size of the mask, made afresh for each region and passed to
     * FloodFillThread.
     */
    int[] array;
    FloodFillThread mFloodFillThread;
    /**
     * Recycled and cleared at the end of InitTask.onPostExecute if it holds a bitmap.
     */
    Bitmap realMask;
    /**
     * Built in populateIndicator with SRC_IN, which draws source pixels only where the destination
     * already has alpha.
     */
    Paint paint;
    /**
     * Footer height cached in onFirstInit; every submenu is given this height.
     */
    int footerHeight;
    /**
     * Footer buttons plus two image layers: collage shows the template drawable and frame the
     * chosen frame overlay.
     */
    public ImageView background, collage, filters, frames, frame, save, share, backBtn;
    /**
     * Row of main footer buttons; every click hides it, and a submenu's back button shows it
     * again.
     */
    private LinearLayout optionContainer;
    /**
     * One view per detected template region, in detection order; invalidate() redraws them all.
     */
    public ArrayList<CollageCustomArea> mCollageAreas;
    /**
     * isSubFooterEntered marks the background submenu as open; enableTap is false while a submenu
     * is open so a second one cannot stack; filterInProgress blocks a new filter and the submenu's
     * back button during a FilteringImage run; clickOnSaveOrShare blocks a second save or share
     * until the first reports back.
     */
    public boolean isSubFooterEntered, enableTap, filterInProgress, clickOnSaveOrShare;
    /**
     * Filled in step with bitmaps by populateIndicator, one empty path and one position of -1 per
     * region, so all three lists have the same length.
     */
    public ArrayList<String> selectedPaths;
    public ArrayList<Integer> selectedPositions;
    /**
     * Static list of region bitmaps, one per region, recycled and emptied once the areas are
     * built.
     */
    public static ArrayList<Bitmap> bitmaps;
    /**
     * Bounds of each region in mask pixels, in the same order as bitmaps and mCollageAreas.
     */
    ArrayList<Rect> borders;
    /**
     * Paths from the launching intent; entry i fills region i, and the array may be null.
     */
    public String allPath[];
    BlobAdapter mUniversalAdapter;
    FooterManager mSubFooterController;
    /**
     * Static list, set to a new empty list in setData on every onCreate.
     */
    public static ArrayList<View> registration;
    /**
     * True from a share click until an interstitial shows or onResume finds none to show; it makes
     * the next interstitial leave the editor open.
     */
    private boolean isShareClicked;
    /**
     * shouldExit tells onInterstitialClose to finish; clickedOnSave switches back from the confirm
     * dialog to the ad-and-exit path; nativeLoaded keeps the banner hidden once a native ad is
     * shown.
     */
    private boolean shouldExit, clickedOnSave, nativeLoaded;
    /**
     * Area that filters act on and that save and share redraw first; InitTask leaves it at the
     * last area it builds.
     */
    public CollageCustomArea currCollage;
    public ConstraintLayout collageContainer, centerContainer;
    private ProgressBar progressBar;
    /**
     * Holders for the banner and the native ad; once a native ad loads, the banner is hidden and
     * onBannerLoaded no longer shows it.
     */
    private RelativeLayout BannerHolder, NativeHolder;


    /**
     * Views are found before listeners are set because setClicks uses them, and all flags are
     * reset before any task can run. initBannerAM then adds the first banner once the ad listener
     * is in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editor);
        nativeLoaded = false;
        findViews();
        setClicks();
        setData();
        // Only InitTask.onPostExecute reads allPath, so it has to be set before that task
        // finishes.
        allPath = getIntent().getStringArrayExtra("all_path");
        Toast.makeText(CollageEditorActivity.this, getString(R.string.swapInfo), Toast.LENGTH_LONG).show();

        // Creates an AdsManager from the application context when none exists; the second check
        // sets the listener only if an instance is then available.
        if (AdsManager.getInstance() == null) {
            new AdsManager(getApplicationContext(), false);
        }

        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();
    }

    /**
     * The ad listener is set again on every resume and a native ad is requested each time. After a
     * share click, showAd is asked for an interstitial: if none is shown, isShareClicked is
     * cleared here, otherwise onInterstitialShow clears it. The banner is rebuilt here only when
     * BannerHolder is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        ShareController.getInstance().onResume();
        AdsManager.inApp = true;
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
            AdsManager.getInstance().getNativeAd();
        }
        if (isShareClicked && AdsManager.getInstance() != null && !AdsManager.getInstance().showAd(getString(R.string.Back))) {
            isShareClicked = false;
        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adView);
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Clears the shared long-click flag and sets AdsManager.inApp false, the reverse of onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ConstantsHelper.LONG_CLICK = false;
        AdsManager.inApp = false;
    }

    /**
     * Every click first clears LONG_CLICK and hides the main option row, even for back, save and
     * share. Background, frames and filters open a submenu only while enableTap is true, and each
     * one sets it false. Save and share run only while clickOnSaveOrShare is false.
     */
    @Override
    public void onClick(View v) {
        ConstantsHelper.LONG_CLICK = false;
        optionContainer.setVisibility(View.INVISIBLE);
        RelativeLayout tmp;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.background:
                if (enableTap) {
                    enableTap = false;
                    // The background submenu is sized to the cached footer height and laid over
                    // the footer; FooterManager is given it to run.
                    tmp = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.submenu_background, null);
                    tmp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
                    footer.addView(tmp);
                    isSubFooterEntered = true;
                    mSubFooterController = new FooterManager(tmp, this);
                }
                break;
            case R.id.share:
                if (!clickOnSaveOrShare) {
                    isShareClicked = true;
                    clickOnSaveOrShare = true;
                    // Asks the current area to redraw before centerContainer is captured.
                    if (currCollage != null) {
                        currCollage.invalidate();
                    }
                    // Captures centerContainer now and hands it to ShareController with a link
                    // built from the package name, a message and a title; onShareTaskFinished
                    // clears clickOnSaveOrShare.
                    ShareController.getInstance().initShareManager(this, getBitmapForShare(), "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                    ShareController.getInstance().shareViaSocialNetworks();
                }
                break;
            case R.id.frames:
                // The "frame_s" directory passed here is what clickOnFrameOrFilter later uses to
                // tell frame taps from filter taps.
                if (enableTap && ConstantsHelper.getInstance() != null) {
                    clickHelpFunc("frame_s", ConstantsHelper.getInstance().frames, "frames_small_disabled");
                }
                break;
            case R.id.save:
                if (!clickOnSaveOrShare) {
                    clickOnSaveOrShare = true;
                    // clickOnSaveOrShare is set before the permission check, so a denial has to
                    // clear it, which onRequestPermissionsResult does.
                    checkPermissionAndRun();
                }
                break;
            case R.id.filters:
                if (enableTap && ConstantsHelper.getInstance() != null) {
                    clickHelpFunc("filter_thumb", ConstantsHelper.getInstance().filters, "filters_small_disabled");
                }
                break;
        }
    }

    /**
     * Caches the footer height, which View.getHeight reports as 0 before layout, and starts
     * InitTask on the thread pool so region detection does not block the main thread.
     * mCollageAreas is created here, so invalidate() does nothing before this runs.
     */
    @Override
    protected void onFirstInit() {
        mCollageAreas = new ArrayList<>();
        footerHeight = footer.getHeight();
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Before any save, back shows CollageCustomDialog instead of leaving. After a save, an
     * interstitial is requested: if showAd returns false, the editor finishes at once with
     * UserGalleryActivity.CLEAR_ALL set, otherwise onInterstitialShow and onInterstitialClose
     * finish it.
     */
    @Override
    public void onBackPressed() {
        if (clickedOnSave) {
            cmsShouldExit = true;
            if (AdsManager.getInstance() != null && !AdsManager.getInstance().showAd(getString(R.string.Back))) {
                UserGalleryActivity.CLEAR_ALL = true;
                finish();
            }
        } else {
            new CollageCustomDialog(this).show();
        }
    }

    /**
     * Resets every flag and the registration list to its starting value; called once from
     * onCreate.
     */
    private void setData() {
        registration = new ArrayList<>();
        flood = null;
        mask = null;
        enableTap = true;
        cmsShouldExit = false;
        isSubFooterEntered = false;
        isShareClicked = false;
        shouldExit = false;
        clickedOnSave = false;
        filterInProgress = false;
        clickOnSaveOrShare = false;
    }

    /**
     * Routes the six footer buttons to onClick; the collage and frame image views get no listener
     * here.
     */
    private void setClicks() {
        background.setOnClickListener(this);
        filters.setOnClickListener(this);
        frames.setOnClickListener(this);
        save.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Binds the view fields by id; it must run before setClicks and before any task touches
     * progressBar or the containers.
     */
    private void findViews() {
        NativeHolder = findViewById(R.id.relativeNativeSmall);
        BannerHolder = findViewById(R.id.adView);
        save = findViewById(R.id.save);
        backBtn = findViewById(R.id.back);
        share = findViewById(R.id.share);
        centerContainer = findViewById(R.id.centerContainer);
        collageContainer = findViewById(R.id.collageContainer);
        collage = findViewById(R.id.collage);
        frame = findViewById(R.id.frame);
        footer = findViewById(R.id.footer);
        optionContainer = findViewById(R.id.optionContainer);
        background = findViewById(R.id.background);
        filters = findViewById(R.id.filters);
        frames = findViewById(R.id.frames);
        progressBar = findViewById(R.id.progressBar);

    }

    /**
     * Splits a submenu 20/80 across the footer width, with the icon column on the left and the
     * list to its right. For a 1080 px footer the icons get 216 px and the list 864 px, and the
     * int cast truncates fractions.
     */
    public void setLayoutParamsToSubmenu(View view) {
        LinearLayout linearLayout = view.findViewById(R.id.iconsContainer);
        RelativeLayout r = view.findViewById(R.id.recyclerContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (0.2f * footer.getWidth()), ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (0.8f * footer.getWidth()), ViewGroup.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.RIGHT_OF, R.id.iconsContainer);
        linearLayout.setLayoutParams(params);
        r.setLayoutParams(params2);
    }

    /**
     * Builds a frames or filters submenu: it inflates the shared layout, sizes it, adds it over
     * the footer and fills a horizontal RecyclerView with a BlobAdapter whose listener is this
     * activity, with text as the directory. The back button carries the submenu in its tag so
     * onBackClickListener removes that exact view. enableTap is cleared first so no other submenu
     * opens until back is pressed.
     */
    private void clickHelpFunc(String text, ArrayList<Integer> list, String imageName) {
        enableTap = false;
        int imageRes;
        RelativeLayout tmp;
        tmp = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.submenu, null);
        setLayoutParamsToSubmenu(tmp);
        tmp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));
        footer.addView(tmp);
        mUniversalAdapter = new BlobAdapter(this, list, footer.getHeight(), text);
        RecyclerView recy = tmp.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        recy.setLayoutManager(llm);
        mUniversalAdapter.setListener(this);
        recy.setAdapter(mUniversalAdapter);
        ImageView back = tmp.findViewById(R.id.back);
        back.setTag(tmp);
        back.setOnClickListener(onBackClickListener);
        // The icon is looked up by drawable name; getIdentifier returns 0 when no such drawable
        // exists.
        imageRes = getResources().getIdentifier(imageName, "drawable", getPackageName());
        ImageView icon = tmp.findViewById(R.id.icon);
        icon.setImageResource(imageRes);
    }

    /**
     * Closes a submenu by removing the view stored in the button's tag, shows the main buttons
     * again and re-enables taps. While a filter runs the click is ignored, so the submenu stays
     * until FilteringImage finishes.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!filterInProgress) {
                footer.removeView((View) v.getTag());
                footer.invalidate();
                optionContainer.setVisibility(View.VISIBLE);
                enableTap = true;
            }
        }
    };

    /**
     * Taps from the "frame_s" submenu change the frame overlay: position 0 clears it, and position
     * n loads the drawable named "frame" plus n, so position 3 loads frame3. Any other directory
     * counts as a filter tap, started only when no filter is running, with pos as the filter id.
     */
    @Override
    public void clickOnFrameOrFilter(final int pos, String directory) {
        if (directory.equals("frame_s")) {
            if (pos == 0) {
                frame.setImageResource(0);
            } else {
                frame.setImageResource(getResources().getIdentifier("frame" + pos, "drawable", getPackageName()));
            }
        } else {
            if (!filterInProgress) {
                FilteringImage filteringTask = new FilteringImage(this);
                filteringTask.execute(pos);
            }
        }
    }

    /**
     * Redraws each area; does nothing before onFirstInit creates the list.
     */
    public void invalidate() {
        if (mCollageAreas != null) {
            for (CollageCustomArea area : mCollageAreas) {
                area.invalidate();
            }
        }
    }

    /**
     * Called when ShareController ends a share; shows the failure text on failure and allows the
     * next save or share either way.
     */
    @Override
    public void onShareTaskFinished(boolean isTaskSuccess, String failTaskMessage) {
        if (!isTaskSuccess) {
            Toast.makeText(getApplicationContext(), failTaskMessage, Toast.LENGTH_SHORT).show();
        }
        clickOnSaveOrShare = false;
    }

    /**
     * Finds the template's transparent regions. The drawable is decoded with
     * decodeSampledBitmapFromResource given 100 and 100, its size and pixels go into static
     * ConstantsHelper fields, and a raster scan visits every pixel. Opaque pixels are marked
     * checked; each transparent pixel still unchecked adds one entry to bitmaps, selectedPaths and
     * selectedPositions. A null decode leaves bitmaps as it was.
     */
    private void populateIndicator(int res) {
        mask = ConstantsHelper.decodeSampledBitmapFromResource(getResources(), res, 100, 100);
        if (mask != null) {
            bitmaps = new ArrayList<>();
            selectedPaths = new ArrayList<>();
            selectedPositions = new ArrayList<>();
            paint = new Paint();
            paint.setAntiAlias(false);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            ConstantsHelper.maskWidth = mask.getWidth();
            ConstantsHelper.maskHeight = mask.getHeight();
            // Row-major copy of the mask: pixel (sx, sy) sits at sy * width + sx, the index the
            // scan below uses.
            ConstantsHelper.pixels = new int[mask.getWidth() * mask.getHeight()];
            mask.getPixels(ConstantsHelper.pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
            // One flag per pixel, all false at the start of the scan.
            ConstantsHelper.pixelsChecked = new boolean[ConstantsHelper.pixels.length];
            for (int i = 0; i < ConstantsHelper.pixelsChecked.length; i++) {
                ConstantsHelper.pixelsChecked[i] = false;
            }
            for (int sy = 0; sy < mask.getHeight(); sy++) {
                for (int sx = 0; sx < mask.getWidth(); sx++) {
                    // For a 100-wide mask, pixel (5, 2) is index 2 * 100 + 5 = 205.
                    if (CheckPixel(sy * mask.getWidth() + sx)) {
                        if (!ConstantsHelper.pixelsChecked[sy * mask.getWidth() + sx]) {
                            // Each region gets a blank ARGB_4444 bitmap of mask size and its own
                            // buffer, passed with the seed point, black and red to a new
                            // FloodFillThread.
                            flood = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                            dot = new Point(sx, sy);
                            array = new int[mask.getWidth() * mask.getHeight()];
                            mFloodFillThread = new FloodFillThread(null, flood, dot, Color.BLACK, Color.RED, array);
                            // A new region starts with no path and position -1.
                            selectedPaths.add("");
                            selectedPositions.add(-1);
                            bitmaps.add(flood);
                        }
                    } else
                        ConstantsHelper.pixelsChecked[sy * mask.getWidth() + sx] = true;
                }
            }
            // Only maskWidth and maskHeight outlive this call; InitTask uses maskHeight for its
            // scaling.
            ConstantsHelper.pixels = null;
            ConstantsHelper.pixelsChecked = null;
        }
    }

    /**
     * Reads the alpha byte of the packed ARGB pixel at index x of ConstantsHelper.pixels and
     * treats values below 127 as transparent. For 0x40FF0000 the alpha is 64, so it returns true;
     * for 0xFF000000 it is 255, so false. It is valid only while populateIndicator holds the pixel
     * array.
     */
    protected boolean CheckPixel(int x) {
        int a = (ConstantsHelper.pixels[x] >>> 24) & 0xff;
        return a < 127;
    }

    /**
     * Sets clickOnSaveOrShare again because the return from the settings screen reaches here
     * without onClick. It marks that a save happened so back takes the ad path, redraws the
     * current area, and writes the file in SaveTask.
     */
    private void saveAs() {
        clickOnSaveOrShare = true;
        if (currCollage != null) {
            currCollage.invalidate();
        }
        clickedOnSave = true;
        new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Request code 102 here is the return from the app settings screen opened after a denial with
     * no rationale; the save goes ahead only if the permission is now granted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAs();
            }
        }
    }

    /**
     * Captures centerContainer and writes it as PNG. The share copy always goes to ".share.jpg",
     * so it overwrites the previous one. A saved copy goes to "<currentTimeMillis>.png". null is
     * returned when writing threw an IOException.
     */
    public File saveImage(boolean isNeedToDeleteAfterShare) {
        // Requests a garbage collection before allocating a full-size capture.
        System.gc();
        Bitmap mFinalBitmap = getBitmapForShare();
        FileIO fileIO = new AndroidFileIO(this);
        OutputStream fOut;
        String imageUrl = "";
        try {
            if (isNeedToDeleteAfterShare) {
                imageUrl = ".share.jpg";
            } else {
                long currentTime = System.currentTimeMillis();
                imageUrl = currentTime + ".png";
            }
            fOut = fileIO.writeFile(imageUrl);
            // PNG is lossless and ignores the quality argument.
            mFinalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Given the written file after the stream is closed; the capture is recycled only
            // after that.
            new SingleMediaScanner(this, fileIO.returnFile(imageUrl));
            mFinalBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileIO.returnFile(imageUrl);
    }

    /**
     * Save and share both capture centerContainer, so the output is exactly what that container
     * draws.
     */
    private Bitmap getBitmapForShare() {
        return getViewBitmap(centerContainer);
    }

    /**
     * Renders a view through its drawing cache. Focus and pressed state are cleared so no
     * highlight is captured, caching is forced on, and the cache background is set to 0,
     * transparent. A cache built with another background colour is destroyed first so the rebuild
     * uses the new one. The cache is copied with createBitmap because destroyDrawingCache releases
     * it, and then the view's caching flag and colour are put back.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * Loads the template chosen by ConstantsHelper.currentCollage, finds its regions in the
     * background and builds the area views on the main thread. The drawable id is resolved in the
     * constructor: currentCollage 4 looks up template_pattern4, and an unknown name gives 0.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        int res;
        public InitTask() {
            res = getResources().getIdentifier("template_pattern" + ConstantsHelper.currentCollage, "drawable", getPackageName());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * populateIndicator runs off the main thread; it works on bitmaps and ConstantsHelper
         * fields and touches no views itself.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            populateIndicator(res);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Scale from mask pixels to screen pixels. For example, a 1000 px wide container and a
            // maskHeight of 100 give coefficient 10.
            float coefficient = (float) centerContainer.getWidth() / ConstantsHelper.maskHeight;
            borders = new ArrayList<>();
            // If the background pass left bitmaps null, detection is retried here on the main
            // thread; if it is still null, the loop throws and the catch below reports it.
            if (bitmaps == null) {
                populateIndicator(res);
            }
            try {
                for (int index = 0; index < bitmaps.size(); index++) {
                    // getMaskBorder gives the region's bounds in mask pixels, and the next step
                    // reads the stored Rect straight back.
                    borders.add(getMaskBorder(bitmaps.get(index)));
                    Rect border = borders.get(index);
                    // mask is reused here only to carry each area's size. The bounds are scaled
                    // and padded by 10 px. For example, a 20×30 region at coefficient 10 gives a
                    // 210×310 area.
                    mask = Bitmap.createBitmap((int) ((border.right - border.left) * coefficient) + 10, (int) ((border.bottom - border.top) * coefficient) + 10, Bitmap.Config.ARGB_4444);
                    mask.eraseColor(Color.BLACK);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mask.getWidth(), mask.getHeight());
                    CollageCustomArea cca = new CollageCustomArea(getApplicationContext());
                    cca.setEditorActivity(CollageEditorActivity.this);
                    cca.setLayoutParams(layoutParams);
                    cca.setWidth(mask.getWidth());
                    cca.setHeight(mask.getHeight());
                    cca.firstInit = true;
                    ArrayList<String> paths = new ArrayList<>();
                    // Region i takes allPath[i]; with 3 paths and 4 regions, the fourth area
                    // starts with an empty list.
                    if (allPath != null && allPath.length > index) {
                        paths.add(allPath[index]);
                    }
                    cca.init(paths, null);
                    cca.setEditorActivity(CollageEditorActivity.this);
                    // The 5 px shift centres the 10 px padding: a region whose left is 20, at
                    // coefficient 10, is placed at x 195.
                    cca.setX(border.left * coefficient - 5);
                    cca.setY(border.top * coefficient - 5);
                    collageContainer.addView(cca);
                    mCollageAreas.add(cca);
                    // Each new area replaces currCollage, so the last one built ends up current.
                    currCollage = cca;
                }
                // Detection bitmaps are released once every area exists; after this only the views
                // and borders keep region data.
                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }
                if (realMask != null) {
                    realMask.recycle();
                    realMask = null;
                }
                if (onlyBlack != null) {
                    onlyBlack.recycle();
                    onlyBlack = null;
                }
                for (int h = 0; h < bitmaps.size(); h++) {
                    if (bitmaps.get(h) != null) {
                        bitmaps.get(h).recycle();
                        bitmaps.set(h, null);
                    }
                }
                bitmaps.clear();
                progressBar.setVisibility(View.GONE);
                // The template drawable is shown only after the areas are built and added.
                collage.setImageResource(res);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CollageEditorActivity.this, "Error occurred please try again", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Hides the progress bar if the task is cancelled.
         */
        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes a saved copy with saveImage(false) off the main thread and reports on the main
     * thread. clickOnSaveOrShare is cleared whether the write worked or the task was cancelled.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        String forMsg = "";

        @Override
        protected Boolean doInBackground(Void... params) {
            System.gc();
            imageForShare = saveImage(false);
            // forMsg is set only when saveImage has written the file, so onPostExecute shows a
            // toast only for a collage that was saved.
            if (imageForShare != null) forMsg = getString(R.string.messageSaved);
            return true;
        }

        /**
         * The progress bar is looked up by the same id as the progressBar field.
         */
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (!forMsg.equals("")) {
                Toast.makeText(getApplicationContext(), forMsg, Toast.LENGTH_SHORT).show();
            }
            clickOnSaveOrShare = false;
        }

        @Override
        protected void onCancelled() {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            clickOnSaveOrShare = false;
        }
    }

    /**
     * Filters the current area's last image. The first time an image is filtered, its bitmap is
     * copied into Img.nativeBitmap as its original, and every later filter starts from a fresh
     * copy of that, so filters replace each other instead of stacking. Id 0 returns that copy and
     * so restores the original. onPreExecute and onPostExecute run on the main thread, applyFilter
     * in the background.
     */
    private class FilteringImage extends AsyncTask<Integer, Void, String> {
        Context context;
        Bitmap filteredBitmap, nativeBitmap;
        CollageCustomArea.Img currImage;

        public FilteringImage(Context context) {
            this.context = context;
        }

        /**
         * filterInProgress is set whenever a current area exists, even one without an image;
         * onPostExecute or onCancelled clears it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (currCollage != null) {
                filterInProgress = true;
                if (currCollage.getLastImage() != null) {
                    currImage = currCollage.getLastImage();
                    // Keeps the image's first bitmap as its original; later runs reuse it rather
                    // than copying the filtered bitmap.
                    if (currImage.nativeBitmap == null) {
                        currImage.nativeBitmap = currImage.bitmap.copy(currImage.bitmap.getConfig(), true);
                    }
                    // The task works on its own mutable copy, so recycling that copy later leaves
                    // the stored original intact.
                    nativeBitmap = currImage.nativeBitmap.copy(currImage.nativeBitmap.getConfig(), true);
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (currImage != null) {
                // The displayed bitmap is a fresh copy, so the task's bitmaps can be recycled
                // straight after. A filter that gave no result leaves the image as it was.
                if (filteredBitmap != null) {
                    currImage.bitmap = filteredBitmap.copy(filteredBitmap.getConfig(), true);
                    currImage.drawable = new BitmapDrawable(getResources(), currImage.bitmap);
                }
                currCollage.invalidate();
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (filteredBitmap != null) {
                    filteredBitmap.recycle();
                }
                filteredBitmap = null;
                if (nativeBitmap != null) {
                    nativeBitmap.recycle();
                }
                nativeBitmap = null;
            }
            // Cleared even when no image was filtered, so the next tap can start a new run.
            filterInProgress = false;
        }

        /**
         * Frees both working bitmaps and allows filtering again; the displayed image is left
         * unchanged.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (filteredBitmap != null) {
                filteredBitmap.recycle();
            }
            filteredBitmap = null;
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
            }
            nativeBitmap = null;
            filterInProgress = false;
        }

        /**
         * Stores the result in the field read by onPostExecute; params[0] is the tapped list
         * position.
         */
        @Override
        protected String doInBackground(Integer... params) {
            filteredBitmap = applyFilter(params[0]);
            return null;
        }

        /**
         * Maps a list position to one ImageFilters call on the task's copy of the original. Each
         * case catches NullPointerException, for example when onPreExecute found no image and
         * nativeBitmap is null, and leaves the result null, which onPostExecute treats as no
         * change. An id with no case also returns null. Cases 5 and 6 make the same sepia call
         * with different arguments.
         */
        private Bitmap applyFilter(int id) {
            Bitmap filteredBitmap = null;
            switch (id) {
                // Case 0 returns the working copy itself; onPostExecute copies it before
                // recycling, so the recycled bitmap is never the one displayed.
                case 0://original
                    try {
                        filteredBitmap = nativeBitmap;
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 1://old
                    try {
                        filteredBitmap = ImageFilters.changeToOld(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 2://gray
                    try {
                        filteredBitmap = ImageFilters.changeToGray(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 3://sharpen
                    try {
                        filteredBitmap = ImageFilters.sharpen(nativeBitmap, 5.0);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 4://flea
                    try {
                        filteredBitmap = ImageFilters.applyFleaEffect(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 5://sepya
                    try {
                        filteredBitmap = ImageFilters.createSepiaToningEffect(nativeBitmap, 0, 45.0, 70.0, 0.0);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 6://sepya
                    try {
                        filteredBitmap = ImageFilters.createSepiaToningEffect(nativeBitmap, 1, 100.0, 80.0, 200.0);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 7://Invert
                    try {
                        filteredBitmap = ImageFilters.doInvert(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 8://r_low
                    try {
                        filteredBitmap = ImageFilters.doColorFilter(nativeBitmap, 0.5, 0.5, 0.5);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 9://r_high
                    try {
                        filteredBitmap = ImageFilters.doColorFilter(nativeBitmap, 1.5, 1.5, 1.5);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 10://gamma_high
                    try {
                        filteredBitmap = ImageFilters.doGamma(nativeBitmap, 1.8, 1.8, 1.8);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 11://gamma_low
                    try {
                        filteredBitmap = ImageFilters.doGamma(nativeBitmap, 0.6, 0.6, 0.6);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 12://colorDepth
                    try {
                        filteredBitmap = ImageFilters.decreaseColorDepth(nativeBitmap, 128);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 13://contrast
                    try {
                        filteredBitmap = ImageFilters.createContrast(nativeBitmap, 80.0);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 14://grayscale
                    try {
                        filteredBitmap = ImageFilters.doGreyscale(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 15://smooth
                    try {
                        filteredBitmap = ImageFilters.smooth(nativeBitmap, 1.0);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 16://Punched
                    try {
                        filteredBitmap = ImageFilters.emboss(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 17://engraved
                    try {
                        filteredBitmap = ImageFilters.engrave(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 18://boost_R
                    try {
                        filteredBitmap = ImageFilters.boost(nativeBitmap, 1, 1.5f);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 19://boost_G
                    try {
                        filteredBitmap = ImageFilters.boost(nativeBitmap, 2, 0.5f);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 20://boost_B
                    try {
                        filteredBitmap = ImageFilters.boost(nativeBitmap, 3, 6.7f);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 21://Tint
                    try {
                        filteredBitmap = ImageFilters.tintImage(nativeBitmap, 50);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 22://snow
                    try {
                        filteredBitmap = ImageFilters.applySnowEffect(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 23://black_filter
                    try {
                        filteredBitmap = ImageFilters.applyBlackFilter(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 24://shading_purple
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.purple));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 25://shading_beige
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.Beige));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 26://shading_bisque
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.Bisque));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 27://shading_darkseagreen
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.DarkSeaGreen));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 28://shading_burlywood
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.BurlyWood));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 29://shading_darkkhaki
                    try {
                        filteredBitmap = ImageFilters.applyShadingFilter(nativeBitmap, getResources().getColor(R.color.DarkKhaki));
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 30://fastblur
                    try {
                        filteredBitmap = ImageFilters.fastblur(nativeBitmap, 5);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 31://blur
                    try {
                        filteredBitmap = ImageFilters.blurWithFilter(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 32://pixelate
                    try {
                        filteredBitmap = ImageFilters.changeToPixelate(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 33://Relief
                    try {
                        filteredBitmap = ImageFilters.changeToRelief(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 34://Sharpen
                    try {
                        filteredBitmap = ImageFilters.changeToSharpen(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }
                case 35://Mean_Removal
                    try {
                        filteredBitmap = ImageFilters.applyMeanRemoval(nativeBitmap);
                        break;
                    } catch (NullPointerException e) {
                        break;
                    }

            }
            return filteredBitmap;
        }
    }

    /**
     * Saves at once when write access is already granted; otherwise it asks for it with request
     * code 102, and the save continues in onRequestPermissionsResult.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        } else {
            saveAs();
        }
    }

    /**
     * Only the first result is read, since request 102 asks for one permission. A grant continues
     * the save. A denial releases clickOnSaveOrShare, then either explains and offers to ask
     * again, when the system says a rationale should be shown, or offers the app settings screen,
     * whose return onActivityResult handles under the same code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 102) {
                    saveAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == 102) {
                    clickOnSaveOrShare = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(CollageEditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CollageEditorActivity.this);
                        dialogBuilder.setTitle(getString(R.string.permission_denied));
                        dialogBuilder.setMessage(getString(R.string.permission_storage_save));
                        dialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(CollageEditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                            }
                        });
                        // No just closes the dialog; clickOnSaveOrShare was already cleared above.
                        dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialogBuilder.show();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CollageEditorActivity.this);
                        dialogBuilder.setTitle(getString(R.string.permission_denied));
                        dialogBuilder.setMessage(getString(R.string.permission_storage_save_settings));
                        dialogBuilder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 102);
                            }
                        });
                        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }
        }
    }

    /**
     * Adds a banner when both the holder and AdsManager exist. When the manager is missing, it
     * finds the holder again, clears it and checks the manager once more, adding a banner only if
     * one is now available.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            } else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() != null) {
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }
    }

    /**
     * An interstitial shown after a share click clears the share flag and leaves the editor open.
     * In this class showAd is otherwise only called from onBackPressed after a save, so any other
     * interstitial marks the editor to finish when it closes.
     */
    @Override
    public void onInterstitialShow(String placement) {
        if (isShareClicked) {
            isShareClicked = false;
            shouldExit = false;
        } else {
            shouldExit = true;
        }
    }

    /**
     * Finishes with UserGalleryActivity.CLEAR_ALL set only when onInterstitialShow marked an exit.
     */
    @Override
    public void onInterstitialClose(String placement) {
        if (shouldExit) {
            UserGalleryActivity.CLEAR_ALL = true;
            finish();
        }
    }

    /**
     * Nothing is needed when an interstitial has loaded.
     */
    @Override
    public void onInterstitialLoaded(String placement) {

    }

    /**
     * Requests another native ad after the current one is clicked.
     */
    @Override
    public void onNativeClicked() {
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().getNativeAd();
        }
    }

    /**
     * Shows a loaded native ad in place of the banner: the banner is hidden, nativeLoaded stops
     * onBannerLoaded from showing it again, and the ad layout is inflated with its asset views
     * registered. Headline, body and call to action are cut to 30, 90 and 15 characters. A null ad
     * hides the native holder and leaves the banner as it is.
     */
    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.GONE);
            }
            UnifiedNativeAdView view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.item_native, null);
            MediaView mediaView = view.findViewById(R.id.contentad_image);
            view.setMediaView(mediaView);
            view.setHeadlineView(view.findViewById(R.id.contentad_headline));
            view.setBodyView(view.findViewById(R.id.contentad_body));
            view.setCallToActionView(view.findViewById(R.id.contentad_call_to_action));
            ((TextView) view.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView) view.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView) view.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));
            // The asset views are registered and filled before setNativeAd is called.
            view.setNativeAd(ad);
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(view);
        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Cuts text longer than numChars and appends "...": "Download now for free", 21 characters,
     * with numChars 15 becomes its first 15 characters plus "...", 18 in all. Text of numChars or
     * fewer is returned as is, and null becomes an empty string.
     */
    public CharSequence reformatText(CharSequence charSequence, int numChars) {
        if (charSequence != null) {
            return charSequence.length() > numChars ? charSequence.subSequence(0, numChars) + "..." : charSequence;
        }
        return "";
    }

    /**
     * Replaces a clicked banner: the first child is cast to AdView, destroyed and removed, and a
     * fresh banner from AdsManager is added.
     */
    @Override
    public void onBannerClicked() {
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    /**
     * Shows the banner only while no native ad has loaded.
     */
    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the holder when the banner fails to load.
     */
    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the bounding box of one region bitmap, counting pixels whose alpha is above 127. The
     * buffer is filled row by row but read as pixels[sx * height + sy]; for a square bitmap that
     * is row sx, column sy, so the outer loop steps through rows and the inner loop through
     * columns. retVal[0] takes the first sx with a hit, top and bottom hold the smallest and
     * largest sy with a hit, and the Rect is built from retVal in the order 1, 0, 3, 2.
     */
    public Rect getMaskBorder(Bitmap mask) {
        int[] retVal = new int[4];
        int pixels[], pixel;
        int width = mask.getWidth();
        int height = mask.getHeight();
        pixels = new int[width * height];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int a;
        // top starts at height and bottom at 0, so the first hit sets both.
        int top = height;
        int bottom = 0;
        int left;
        boolean emptyCol_r = true;
        boolean leftDefined = false;
        for (int sx = 0; sx < width; sx++) {
            boolean emptyRow = true;
            for (int sy = 0; sy < height; sy++) {
                pixel = pixels[sx * height + sy];
                a = Color.alpha(pixel);
                if (a > 127) {
                    if (!leftDefined) {
                        left = sx;
                        retVal[0] = left;
                        leftDefined = true;
                    }
                    emptyRow = false;
                    if (sy < top)
                        top = sy;
                    if (sy > bottom)
                        bottom = sy;

                }
            }
            // The box closes on the first empty sx after a hit: retVal[1] and retVal[3] take the
            // sy range, with bottom plus one as an exclusive end, and retVal[2] takes this sx only
            // when the step before had a hit. Hits at sx 3 to 7 with sy 10 to 20 give retVal {3,
            // 10, 8, 21} and Rect(10, 3, 21, 8).
            if (emptyRow && leftDefined) {
                retVal[1] = top;
                if (!emptyCol_r) {
                    retVal[2] = sx;
                }
                retVal[3] = bottom + 1;
            }
            emptyCol_r = emptyRow;
        }
        return new Rect(retVal[1], retVal[0], retVal[3], retVal[2]);
    }

    /**
     * Destroys the banner still held, if any; as in onBannerClicked, the first child is cast to
     * AdView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }
}
