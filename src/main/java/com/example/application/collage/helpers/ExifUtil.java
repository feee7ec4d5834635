/*
 * Reads the orientation tag from the image file at src and applies the matching mirror or rotation
 * to the bitmap through a Matrix, returning a new bitmap. A null bitmap returns null. An
 * unreadable file, a normal orientation or an unknown value returns the same bitmap object.
 */
package com.example.application.collage.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded bitmap upright as its file's EXIF orientation says.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(String src, Bitmap bitmap) {
        if (bitmap == null) return null;
        int orientation;
        try {
            // A missing tag counts as normal, so files without EXIF data come back unchanged.
            orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90 degree turn followed by a horizontal mirror; postScale applies
                // after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse is the same mirror applied after a -90 degree turn.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // filter true smooths the resampling. For 90 and 270 degree turns the result has width and
        // height swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
