package com.example.application.collage.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.example.application.collage.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shared state of the app: the drawable lists the screens show, and the statics that the flood
 * fill, the editor and the collage areas read and write.
 */
public class ConstantsHelper {
    private static ConstantsHelper instance;

    public ArrayList<Integer> collages, frames, filters, colors, patterns;

    /** 1-based number of the template being edited. */
    public static int currentCollage;
    public static int maskWidth, maskHeight;
    public static int[] pixels;
    public static boolean[] pixelsChecked;
    public static boolean LONG_CLICK;

    public static ConstantsHelper getInstance() {
        if (instance == null) instance = new ConstantsHelper();
        return instance;
    }

    /**
     * Adds to list the id of every drawable named prefix followed by a number, in number order:
     * "frame_s" takes frame_s0, frame_s1, ... but not frame1.
     */
    public void listRaw(String prefix, Context context, ArrayList<Integer> list) {
        TreeMap<Integer, Integer> found = new TreeMap<>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            if (name.startsWith(prefix) && name.length() > prefix.length() && name.substring(prefix.length()).matches("\\d+")) {
                found.put(Integer.parseInt(name.substring(prefix.length())),
                        context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
            }
        }
        for (Map.Entry<Integer, Integer> entry : found.entrySet()) {
            list.add(entry.getValue());
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        return ImageResizeClass.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
    }
}
