/*
 * Writes the collage bitmap as a PNG into a share folder under the app cache, turns that file into
 * a FileProvider URI and opens the system chooser with the image, text and subject.
 * initShareManager must run before shareViaSocialNetworks, because the share reads the activity,
 * bitmap and strings stored there. A started share sets shareStarted, and onResume turns that flag
 * into one success callback. A failure while writing the file or starting the chooser is reported
 * at once with the share_failed message.
 */
package com.example.application.collage.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.example.application.collage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shares the collage image through the system chooser. The activity hears that the task finished
 * when the user is back (onResume), or at once with a message when it fails.
 */
public class ShareController {
    private static ShareController instance;

    private Activity activity;
    private IShareTaskStatus taskStatus;
    private Bitmap bitmap;
    private String link, message, title;
    /**
     * Set only after startActivity returns, so onResume reports success at most once for each
     * started share and stays silent on other resumes.
     */
    private boolean shareStarted;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean isTaskSuccess, String failTaskMessage);
    }

    public static ShareController getInstance() {
        if (instance == null) instance = new ShareController();
        return instance;
    }

    /** activity must implement IShareTaskStatus. */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        // The cast throws ClassCastException when the activity does not implement
        // IShareTaskStatus.
        this.taskStatus = (IShareTaskStatus) activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks() {
        try {
            File folder = new File(activity.getCacheDir(), "share");
            folder.mkdirs();
            // The file name is fixed, so each share overwrites the image from the previous one.
            File file = new File(folder, "collage.png");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority is the package name plus .fileprovider. It must match the provider
            // declared for the app, or getUriForFile throws and the catch reports the failure.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            // Lets the receiving app read the content URI without holding any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, title));
            shareStarted = true;
        } catch (Exception e) {
            taskStatus.onShareTaskFinished(false, activity.getString(R.string.share_failed));
        }
    }

    /** Called from the activity's onResume: the user is back from the chooser. */
    public void onResume() {
        if (shareStarted) {
            // Cleared before the callback, so a second resume does not report the same share
            // again.
            shareStarted = false;
            taskStatus.onShareTaskFinished(true, null);
        }
    }
}
