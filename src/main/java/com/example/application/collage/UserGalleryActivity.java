/*
 * Scans the device for image files, shows them in a four-column picker grid for the chosen collage
 * template, and passes the picked paths to CollageEditorActivity. onCreate reads the template
 * position and starts the GetGalleryImages task. That task runs getFilePaths off the main thread,
 * then builds or refreshes the adapter and closes the screen through a dialog if nothing was
 * found. updateImgState turns the OK button on only when the picked count equals the total. The
 * activity also acts as the AdsManager listener: a loaded native ad hides the banner, and closing
 * an interstitial after a back press finishes the screen.
 */
package com.example.application.collage;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.adapters.GalleryAdapter;
import com.example.application.collage.customComponents.CollageCustomDialogOk;
import com.example.application.collage.helpers.ConstantsHelper;
import com.example.application.collage.helpers.SharedPrefManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

public class UserGalleryActivity extends AppCompatActivity implements  View.OnClickListener, AdsManager.AdManagerListener {
    private GalleryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Stays false until initRecyclerViewGallery runs; onPostExecute uses it to choose between
     * building the adapter and only refreshing it.
     */
    private boolean initializedRecyclerView;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; stays null if
     * getFilePaths throws on the first scan.
     */
    private ArrayList<String> galleryImages;
    private ProgressBar loadingIndicator;
    /**
     * Static, so it outlives any one instance; onResume clears every selection while it is true
     * and then resets it.
     */
    public static boolean CLEAR_ALL = false;
    private Button okButton;
    /**
     * Zero-based template index from the "position" extra; template names and
     * ConstantsHelper.currentCollage use this value plus one.
     */
    private int positionOfCollage;
    private RelativeLayout BannerHolder,NativeHolder;
    /**
     * shouldExit lets onInterstitialClose tell a back-press ad apart from other ads; nativeLoaded
     * keeps the banner hidden once a native ad is on screen.
     */
    private boolean shouldExit = false, nativeLoaded = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared here so a true value left by an earlier instance does not wipe selections in
        // this instance's first onResume.
        UserGalleryActivity.CLEAR_ALL = false;
        setContentView(R.layout.activity_gallery);
        findViews();
        positionOfCollage = getIntent().getIntExtra("position", 0);
        // For example, position 2 gives currentCollage 3 and the drawable "template3".
        ConstantsHelper.currentCollage = positionOfCollage + 1;
        // findViews has already run at this point, so onPreExecute can find loadingIndicator and
        // show it.
        new GetGalleryImages().execute();

        // The key defaults to true, so the tutorial dialog appears on the first launch only and
        // the flag is then stored as false.
        if (SharedPrefManager.getInstance(getApplicationContext()).getBooleanValue("tutorialValue", true)) {
            try {
                infoTutorial();
            } catch (NumberFormatException e) {
            }
            SharedPrefManager.getInstance(getApplicationContext()).setBooleanValue("tutorialValue", false);
        }


        if (AdsManager.getInstance() == null) {
            new AdsManager(getApplicationContext(), false);
        }
        // getInstance is checked again because the constructor call above does not by itself prove
        // that an instance is now registered.
        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
        }
        initBannerAM();

        setUpTemplatePreview();
    }

    private void setUpTemplatePreview() {
        ImageView templatePreviewImageView = findViewById(R.id.templatePreView);
        String resourceName = "template" + (positionOfCollage+1);
        // getIdentifier returns 0 when no drawable has that name.
        int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        templatePreviewImageView.setImageResource(resourceId);
    }

    /**
     * For example, i = 3 and total = 4 show "3 / 4" and remove the click listener, so a tap does
     * nothing; i = 4 shows the next text and enables onClick.
     */
    public void updateImgState(int i, int total) {
        if (i == total) {
            okButton.setText(getString(R.string.next_text));
            okButton.setBackgroundColor(ContextCompat.getColor(this,R.color.gallery_btn_color_sel));
            okButton.setOnClickListener(this);
        }
        else {
            okButton.setText(i + " / " + total);
            okButton.setBackgroundColor(ContextCompat.getColor(this,R.color.gallery_btn_color));
            okButton.setOnClickListener(null);
        }
    }

    private void findViews() {
        BannerHolder = findViewById(R.id.adView);
        NativeHolder = findViewById(R.id.relativeNativeSmall);
        recyclerView = findViewById(R.id.gallery_rv);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        initializedRecyclerView = false;
        okButton = findViewById(R.id.okButton);

    }

    /**
     * Covers both a failed scan (null) and a scan that found no images; dismissing the dialog
     * finishes the activity.
     */
    private void checkIfEmpty() {
        if (galleryImages == null || galleryImages.isEmpty()){
            CollageCustomDialogOk customDialog = new CollageCustomDialogOk(this, getString(R.string.galleryEmpty));
            customDialog.show();
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    private void initRecyclerViewGallery() {
        recyclerView = findViewById(R.id.gallery_rv);
        // Four images per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GalleryAdapter(this, galleryImages,UserGalleryActivity.this , positionOfCollage);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        initializedRecyclerView = true;
    }

    /**
     * Works in two passes. The first pass reads MediaStore's DATA column only to collect parent
     * folders. The second pass lists every file in those folders, so it can return files
     * MediaStore has not indexed. A file counts as an image when its name contains a jpg, jpeg or
     * png extension in either case anywhere in the name.
     */
    public ArrayList < String > getFilePaths() throws Exception {
        ArrayList < String > imagesPath = new ArrayList < String > ();
        final String[] columns = { MediaStore.Images.Media.DATA };
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The TreeSet drops duplicate folders and sorts them, so the returned paths are grouped by
        // folder in alphabetical order.
        SortedSet < String > dirList = new TreeSet < String > ();
        String [] directories = null;


        Cursor imageCursor = null;
        if(u != null)
            imageCursor = getContentResolver().query(u, columns, null, null, null);

        // collect the distinct parent folders of all known images
        if ((imageCursor != null) && (imageCursor.moveToFirst())) {
            do {
                try {
                    final String fullPath = imageCursor.getString(0);
                    // A path with no "/" or a null path throws here. That row is skipped and the
                    // scan goes on.
                    String dir = fullPath.substring(0, fullPath.lastIndexOf("/"));
                    dirList.add(dir);
                } catch (Exception e) {
                    Log.v("TAG", e.getMessage());
                    continue;
                }
            } while (imageCursor.moveToNext());
            // directories is filled only when the cursor had rows. Otherwise dirList stays empty
            // and the loop below never touches the null array.
            directories = new String[dirList.size()];
            dirList.toArray(directories);
            imageCursor.close();
        } else if (imageCursor != null) imageCursor.close();

        for (int i = 0; i < dirList.size(); i++) {
            File imageDir = new File(directories[i]);
            // listFiles returns null when the path is not a readable directory; such a folder is
            // skipped.
            File[] imageList = imageDir.listFiles();

            if (imageList != null) {
                for (File image : imageList) {
                    try {
                        if (image.getName().contains(".jpg") || image.getName().contains(".JPG") || image.getName().contains(".jpeg") || image.getName().contains(".JPEG") || image.getName().contains(".png") || image.getName().contains(".PNG"))
                            imagesPath.add(image.getAbsolutePath());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        return imagesPath;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Only the first child is treated as the AdView and destroyed.
        if (BannerHolder != null && !(BannerHolder.getChildCount() <= 0)) {
            AdView adView = (AdView) BannerHolder.getChildAt(0);
            adView.destroy();
        }
    }

    /**
     * The else branch re-reads getInstance just after it was found null, so in practice it only
     * clears the holder.
     */
    private void initBannerAM() {
        if (BannerHolder != null) {
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
            else {
                BannerHolder = findViewById(R.id.adView);
                BannerHolder.removeAllViews();
                if (AdsManager.getInstance() != null) {
                    BannerHolder.addView(AdsManager.getInstance().getBanner(this));
                }
            }
        }
    }




    /**
     * onCreate catches the declared NumberFormatException, so a failure here does not stop the
     * tutorial flag from being cleared.
     */
    void infoTutorial() throws NumberFormatException {
        CollageCustomDialogOk customDialog = new CollageCustomDialogOk(this, getString(R.string.tutorial));
        customDialog.show();

    }



    @Override
    public void onBackPressed() {
        // Set before showAd so that, if an interstitial is shown, onInterstitialClose finishes the
        // activity. When showAd returns false the activity finishes at once. With no AdsManager,
        // the press neither shows an ad nor finishes.
        shouldExit = true;
        if (AdsManager.getInstance() != null && !AdsManager.getInstance().showAd(getString(R.string.Back))){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserGalleryActivity.CLEAR_ALL) {
            if (adapter != null) {
                adapter.deselectAll();
                UserGalleryActivity.CLEAR_ALL = false;
                adapter.notifyDataSetChanged();
                // After deselectAll the counter restarts at 0 of the required total, which also
                // disables the OK button.
                updateImgState(0, adapter.getNumOfPhotos());
            }
        }
        // Stays true while this screen is in the foreground; onPause sets it back to false.
        AdsManager.inApp = true;

        if (AdsManager.getInstance() != null) {
            AdsManager.getInstance().setAdManagerListener(this);
            // Requests a new native ad on each resume; the result comes back through
            // onNativeLoaded.
            AdsManager.getInstance().getNativeAd();
        }
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.adView);
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.inApp = false;

    }

    @Override
    public void onClick(View view) {
        if (view == okButton) {
            Intent intent = new Intent(UserGalleryActivity.this, CollageEditorActivity.class);
            // The selection is copied into a String array under "all_path" for the editor.
            ArrayList<String> selected = adapter.getSelectedImages();
            String[] paths = new String[selected.size()];
            for (int i = 0; i < paths.length; i++)
                paths[i] = selected.get(i);
            intent.putExtra("all_path", paths);
            startActivity(intent);
        }
    }


    @Override
    public void onInterstitialLoaded(String Ad) {

    }

    @Override
    public void onInterstitialShow(String Ad) {

    }

    @Override
    public void onInterstitialClose(String Ad) {
        if (shouldExit) {
            finish();
        }
    }

    @Override
    public void onNativeClicked() {
        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().getNativeAd();
    }




    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {
        // A native ad takes the banner's place: the banner is hidden, and nativeLoaded stops
        // onBannerLoaded from showing it again. A null ad hides the native holder instead.
        if (ad != null && NativeHolder != null) {
            nativeLoaded = true;
            if (BannerHolder != null) {
                BannerHolder.setVisibility(View.GONE);
            }

            UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.item_native, null);
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.contentad_image));
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.contentad_headline));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.contentad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.contentad_call_to_action));

            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(reformatText(ad.getHeadline(), 30));
            ((TextView) unifiedNativeAdView.getBodyView()).setText(reformatText(ad.getBody(), 90));
            ((TextView) unifiedNativeAdView.getCallToActionView()).setText(reformatText(ad.getCallToAction(), 15));
            unifiedNativeAdView.setNativeAd(ad);


            // Old views are removed first, so repeated loads, such as one on each resume or click,
            // never stack several ads.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(unifiedNativeAdView);


        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For example, a 35-character headline with to = 30 becomes its first 30 characters plus
     * "...", 33 in all; text at or under the limit is returned unchanged, and null gives "". A
     * shortened value is built by string concatenation, so any styling spans are lost.
     */
    public CharSequence reformatText(CharSequence str, int to) {
        if (str != null) {
            if (str.length() > to) {
                return str.subSequence(0, to) + "...";
            } else
                return str;
        }
        return "";
    }

    @Override
    public void onBannerClicked() {
        // A clicked banner is destroyed and replaced with a fresh one from the manager.
        if (BannerHolder != null && !(BannerHolder.getChildCount() <= 0)) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (AdsManager.getInstance() != null) {
                BannerHolder.addView(AdsManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        // Skipped once a native ad has taken the banner's place.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        // A failed load only hides the holder; it keeps its child view.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * The String parameter and result are not used; doInBackground always returns null and passes
     * its output through the galleryImages field.
     */
    private class GetGalleryImages extends AsyncTask < String,
    Void, String > {
        @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(loadingIndicator != null)
                    loadingIndicator.setVisibility(View.VISIBLE);
            }

    @Override
            protected String doInBackground(String...params) {
                try {
                    // If this throws, galleryImages keeps its previous value, which is null on the
                    // first run, so checkIfEmpty shows the empty-gallery dialog.
                    galleryImages = getFilePaths();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

    @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (loadingIndicator != null)
                    loadingIndicator.setVisibility(View.INVISIBLE);
                // Both branches finish the same way. The else branch first builds the grid and
                // adapter, since adapter is still null on the first run.
                if (initializedRecyclerView) {
                    adapter.updateData(galleryImages);
                    adapter.notifyDataSetChanged();
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.VISIBLE);
                } else {
                    initRecyclerViewGallery();
                    adapter.updateData(galleryImages);
                    adapter.notifyDataSetChanged();
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.VISIBLE);
                }
                // Runs last, after the grid is shown, so an empty result ends with the dialog and
                // then finish.
                checkIfEmpty();
            }
        }
    }
