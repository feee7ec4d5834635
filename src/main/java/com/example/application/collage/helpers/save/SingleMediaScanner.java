package com.example.application.collage.helpers.save;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Has the media scanner add one saved file to the media store. */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
