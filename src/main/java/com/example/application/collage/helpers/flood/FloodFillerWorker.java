/*
 * Fills the transparent region connected to a seed pixel with a scanline queue: LinearFill paints
 * a whole horizontal run and queues it, and floodFill pops runs and starts new fills from
 * qualifying pixels directly above and below. Transparency comes from ConstantsHelper.pixels and
 * visited flags live in ConstantsHelper.pixelsChecked, both indexed as y * width + x with the
 * shared mask size. floodFill copies the painted array into onlyFlood once the queue empties.
 */
package com.example.application.collage.helpers.flood;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.application.collage.helpers.ConstantsHelper;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFillerWorker {

    /**
     * One painted run on row Y, from startX to endX inclusive.
     */
    protected class FloodFillRange{
        public int startX;
        public int endX;
        public int Y;


        public FloodFillRange(int startX, int endX, int y){
            this.startX = startX;
            this.endX = endX;
            this.Y = y;
        }

    }
    protected Bitmap image = null;
    protected int[] tolerance = new int[] {0,0,0};

    protected int width = 0;
    protected int height = 0;

    protected int fillColor = 0;
    protected int[] startColor = new int[] {0,0,0};

    protected Queue<FloodFillRange> ranges;
    public Bitmap onlyFlood;

    public FloodFillerWorker(Bitmap mBitmap, Bitmap result, int targetColor,
                             int fillColor, int[] array) {
        useImage(mBitmap);
        onlyFlood=result;
        setFillColor(fillColor);
        setTargetColor(targetColor);
        arrayForFlood=array;
    }
    public void setTargetColor(int targetColor){
        startColor[0] = Color.red(targetColor);
        startColor[1] = Color.green(targetColor);
        startColor[2] = Color.blue(targetColor);
    }

    public void setFillColor(int fillColor){
        this.fillColor = fillColor;
    }

    public void setTolerance(int tolerance){
        this.tolerance = new int[] {tolerance,tolerance,tolerance};
    }
     /**
      * Output pixels, row-major with stride width; floodFill sets it to null, so each worker fills
      * only once.
      */
     int[] arrayForFlood;


    public void useImage(Bitmap mBitmap){
        width = ConstantsHelper.maskWidth;
        height =ConstantsHelper.maskHeight;
        image = mBitmap;
    }

    protected void prepare(){
        ranges = new LinkedList<>();
    }

    public void floodFill(int x, int y){
        prepare();
        FloodFillRange range;

        LinearFill(x, y);

        while (ranges.size() > 0){
            range = ranges.remove();

            // Indices directly below and above startX; with width 100, Y 5 and startX 10 they are
            // 610 and 410, and both advance one per column.
            int downPxIdx = (width * (range.Y + 1)) + range.startX;
            int upPxIdx = (width * (range.Y - 1)) + range.startX;
            int upY = range.Y - 1;
            int downY = range.Y + 1;

            for(int i = range.startX; i <= range.endX; i++){
                // The row guards keep both indices inside the mask, and flagged pixels are skipped
                // so no run is queued twice.
                if(range.Y > 0 && !ConstantsHelper.pixelsChecked[upPxIdx] && CheckPixel(upPxIdx))
                    LinearFill(i, upY);

                if(range.Y < height - 1 && !ConstantsHelper.pixelsChecked[downPxIdx] && CheckPixel(downPxIdx))
                    LinearFill(i, downY);

                upPxIdx++;
                downPxIdx++;
            }
        }
        onlyFlood.setPixels(arrayForFlood,0,width,0,0,width,height);
        arrayForFlood = null;
    }

    protected void LinearFill(int x, int y){

        int lFillLoc = x;  //leftmost point of the run being filled
        int pxIdx = (width * y) + x; //index of the pixel in the source image array

        while(true){
            arrayForFlood[pxIdx] = fillColor;
            ConstantsHelper.pixelsChecked[pxIdx] = true;
            lFillLoc--;     //move to the next pixel of the scan line
            pxIdx--;
            // The bound test comes first, so the index -1 reached past column 0 is never read.
            if (lFillLoc < 0 || (ConstantsHelper.pixelsChecked[pxIdx])||( !CheckPixel(pxIdx))){
                break;
            }
        }
        // An opaque pixel that stopped the run is flagged so later scans skip it.
        if(lFillLoc>=0 && ConstantsHelper.pixelsChecked.length>pxIdx&&!ConstantsHelper.pixelsChecked[pxIdx]) {
            doAntiAlias(pxIdx);
        }
        lFillLoc++;

        //reset the position to fill in the positive X direction
        pxIdx = (width * y) + x;  //index of the pixel in the source image array

        while (true){
            arrayForFlood[pxIdx] = fillColor;
            ConstantsHelper.pixelsChecked[pxIdx] = true;

            //advance the position in the positive direction
            x++;
            pxIdx++;

            // Without the x test, the index past the last column would be the first pixel of the
            // next row.
            if (x >= width || (ConstantsHelper.pixelsChecked[pxIdx])||( !CheckPixel(pxIdx))){
                break;
            }

        }
        if (x < width &&ConstantsHelper.pixelsChecked.length>pxIdx && !ConstantsHelper.pixelsChecked[pxIdx]) {
            doAntiAlias(pxIdx);
        }
        // Step back onto the last painted column, as lFillLoc was stepped forward above.
        x--;

        FloodFillRange r = new FloodFillRange(lFillLoc, x, y);
        ranges.offer(r);
    }

    protected void doAntiAlias(int idx)
    {
        ConstantsHelper.pixelsChecked[idx] = true;
    }

    //checks whether the pixel of the source mask is transparent
    protected boolean CheckPixel(int px){
        // extract alpha value -> a >>> 24
        // mask to 1-byte  -> & 0xff
        int a = (ConstantsHelper.pixels[px] >>> 24) & 0xff;
        // check the transparency
        if (a < 127)
            return true;
        // Alpha 127 or more stops the fill; 0x40FF0000 has alpha 64 and is fillable, 0x80FF0000
        // has alpha 128 and is not.
        return false;
    }


}
