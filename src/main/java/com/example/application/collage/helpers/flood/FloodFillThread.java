/*
 * Runs a scanline flood fill over the shared mask from one seed point, writing fillColor into the
 * given pixel array and then into the result bitmap. The constructor already performs one fill at
 * tolerance 10 on the calling thread; run() repeats the fill for each stored seed at tolerance 60.
 */
package com.example.application.collage.helpers.flood;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;

public class FloodFillThread extends Thread {
    private ArrayList<Point> mPoints;
    private Bitmap mBitmap;
    private int mTargetColor;
    private ArrayList<Integer> mNewColor;
    private int[] floodArray;
    private Bitmap result;
    public FloodFillThread(Bitmap bitmap,Bitmap result, Point point, int targetColor, int newColor, int[] onlyFloodArray) {

        mBitmap = bitmap;
        this.result=result;
        mPoints = new ArrayList<>();
        mPoints.add(point);
        mTargetColor = targetColor;
        mNewColor = new ArrayList<>();
        mNewColor.add(newColor);
        floodArray=onlyFloodArray;
        FloodFillerWorker ff = new FloodFillerWorker(mBitmap,result,  mTargetColor, mNewColor.get(0),floodArray);
        ff.setTolerance(10);
        ff.floodFill(mPoints.get(0).x, mPoints.get(0).y);
    }

    @Override
    public void run() {

        for (int i = 0; i < mPoints.size(); i++) {

            // A new worker is needed each time because floodFill clears its pixel array after
            // copying it out.
            FloodFillerWorker ff = new FloodFillerWorker(mBitmap,result, mTargetColor, mNewColor.get(i),floodArray);
            ff.setTolerance(60);
            ff.floodFill(mPoints.get(i).x, mPoints.get(i).y);

        }
    }
}
