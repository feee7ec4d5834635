/*
 * Checks three helpers on Robolectric's Android classes: ImageResizeClass choosing a subsampled
 * decode size, ExifUtil turning a bitmap by the EXIF orientation stored in its file, and
 * MultiTouchController dragging, scaling and turning an object. Image tests write a bitmap to a
 * temporary file and pass its path to the helper, while touch tests feed synthetic MotionEvents to
 * a controller over FakeCanvas and read its float array back after each event.
 */
package com.example.application.collage.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import androidx.exifinterface.media.ExifInterface;

import com.example.application.collage.helpers.MultiTouchController.MultiTouchObjectCanvas;
import com.example.application.collage.helpers.MultiTouchController.PointInfo;
import com.example.application.collage.helpers.MultiTouchController.PositionAndScale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Tests for the image decoding, EXIF turning and multi-touch helpers. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Saves at quality 100 and returns the path; the assert fails the test as soon as encoding
     * fails, not later when the file is read.
     */
    private String write(Bitmap bitmap, Bitmap.CompressFormat format, String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(format, 100, out));
        }
        return file.getPath();
    }

    @Test
    public void decodesWithLargestPowerOfTwoSampleSize() throws Exception {
        // A 400x200 image asked for 100x100 expects sample size 2, giving 200x100; halving again
        // would make the height 50, below the requested 100.
        String path = write(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, "a.png");
        Bitmap b = ImageResizeClass.decodeSampledBitmapFromResource(path, 100, 100);
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        // For 90x40, 100x50 still covers the request but 50x25 does not, so the sample size is 4.
        b = ImageResizeClass.decodeSampledBitmapFromResource(path, 90, 40);
        assertEquals(100, b.getWidth());
        assertEquals(50, b.getHeight());
        b = ImageResizeClass.decodeSampledBitmapFromResource(path, 500, 300);
        assertEquals(400, b.getWidth());
    }

    @Test
    public void exifRotate90TurnsBitmapClockwise() throws Exception {
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) src.setPixel(x, y, Color.RED);
        }
        String path = write(src, Bitmap.CompressFormat.JPEG, "a.jpg");
        // With no orientation tag written yet, the very same instance is expected back.
        assertSame(src, ExifUtil.rotateBitmap(path, src));
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Bitmap out = ExifUtil.rotateBitmap(path, src);
        assertEquals(20, out.getWidth());
        assertEquals(40, out.getHeight());
        // Turned clockwise, source pixel (x, y) lands at (19 - y, x), so the red square covers x
        // 10..19, y 0..9: (15, 4) is inside it, (4, 4) and (15, 35) are not.
        assertEquals(Color.RED, out.getPixel(15, 4));
        assertEquals(Color.BLUE, out.getPixel(4, 4));
        assertEquals(Color.BLUE, out.getPixel(15, 35));
        // A path with no file falls back to the source bitmap.
        assertSame(src, ExifUtil.rotateBitmap(tmp.getRoot() + "/missing.jpg", src));
    }

    /** One object at (x, y) with a scale and angle, hit anywhere left of 200 px. */
    private static class FakeCanvas implements MultiTouchObjectCanvas<float[]> {
        /**
         * Slots are x, y, scale and angle in radians.
         */
        final float[] obj = {100, 100, 1, 0};
        final List<Object> selected = new ArrayList<>();
        /**
         * A move whose x offset exceeds this is refused and obj stays as it was.
         */
        float maxX = Float.MAX_VALUE;

        public float[] getDraggableObjectAtPoint(PointInfo p) {
            return p.getX() < 200 ? obj : null;
        }

        public void getPositionAndScale(float[] o, PositionAndScale out) {
            // The one scale value fills all three scale arguments.
            out.set(o[0], o[1], true, o[2], false, o[2], o[2], true, o[3]);
        }

        public boolean setPositionAndScale(float[] o, PositionAndScale ps, PointInfo p) {
            if (ps.getXOff() > maxX) return false;
            o[0] = ps.getXOff();
            o[1] = ps.getYOff();
            o[2] = ps.getScale();
            o[3] = ps.getAngle();
            return true;
        }

        /**
         * Records each call, including the null passed when a touch ends.
         */
        public void selectObject(float[] o, PointInfo p) {
            selected.add(o);
        }
    }

    /**
     * One finger per (x, y) pair; pointer ids equal their index.
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsAndLiftSelectsNull() {
        FakeCanvas c = new FakeCanvas();
        MultiTouchController<float[]> mt = new MultiTouchController<>(c);
        assertTrue(mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
        assertSame(c.obj, c.selected.get(0));
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 80, 70, 0));
        // Moving the finger by (+30, +20) moves obj from (100, 100) to (130, 120).
        assertEquals(130, c.obj[0], 1e-3);
        assertEquals(120, c.obj[1], 1e-3);
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 90, 0));
        assertEquals(140, c.obj[0], 1e-3);
        assertEquals(140, c.obj[1], 1e-3);
        // Lifting the finger calls selectObject again, with null.
        assertTrue(mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 90, 0)));
        assertEquals(2, c.selected.size());
        assertNull(c.selected.get(1));
        // A down at x 500 hits nothing, so it is not claimed.
        assertFalse(mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 50, 0)));
        assertEquals(2, c.selected.size());
    }

    @Test
    public void pinchScalesAndTurns() {
        FakeCanvas c = new FakeCanvas();
        // Setting x to 120 puts the object on the fingers' first midpoint (120, 100), so its
        // position then simply follows that midpoint.
        c.obj[0] = 120;
        MultiTouchController<float[]> mt = new MultiTouchController<>(c);
        mt.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
        mt.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 140, 100));
        // The second finger goes from (140, 100) to (100, 180): the span grows from 40 to 80,
        // giving scale 2, the line between fingers turns from pointing right to pointing down,
        // giving pi/2, and the midpoint moves to (100, 140).
        mt.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 100, 100, 180));
        assertEquals(2, c.obj[2], 1e-4);
        assertEquals(Math.PI / 2, c.obj[3], 1e-4);
        assertEquals(100, c.obj[0], 1e-3);
        assertEquals(140, c.obj[1], 1e-3);
        mt.onTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 100, 180));
        // With one finger left at (100, 100), a +10 move gives x 110 and keeps scale 2.
        mt.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 110, 100));
        assertEquals(110, c.obj[0], 1e-3);
        assertEquals(2, c.obj[2], 1e-4);
    }

    @Test
    public void refusedMoveKeepsObjectAndReanchors() {
        FakeCanvas c = new FakeCanvas();
        c.maxX = 150;
        MultiTouchController<float[]> mt = new MultiTouchController<>(c);
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // A +50 move gives x 150, which is not above the limit, so it is kept.
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 50, 0));
        assertEquals(150, c.obj[0], 1e-3);
        // A further +20 would give 170, so it is refused.
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 50, 0));
        assertEquals(150, c.obj[0], 1e-3);
        // The result is 140, not 160: after the refusal the drag restarts from the finger at 120
        // with x 150.
        mt.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 110, 50, 0));
        assertEquals(140, c.obj[0], 1e-3);
    }
}
