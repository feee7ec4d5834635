/*
 * A custom View that holds the photos of one collage area, lets the user move, scale and rotate
 * the top-most touched photo through MultiTouchController, and can mask the result with
 * mFinalMask. init starts InitTask on the thread pool, which builds an Img per path, places them
 * on a grid or in the centre, and then selects the last photo on the UI thread. Touches pass first
 * to a gesture detector, whose long press sets a shared flag, then to the multi-touch controller,
 * which calls back getDraggableObjectAtPoint, selectObject, getPositionAndScale and
 * setPositionAndScale. The area's last* fields hold the last accepted transform; Img.setPos
 * restores it when a move is refused. onDraw and onTouchEvent read editorActivity without a null
 * check, so setEditorActivity has to run before the first draw or touch.
 */
package com.example.application.collage.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.example.application.collage.CollageEditorActivity;
import com.example.application.collage.R;
import com.example.application.collage.helpers.ConstantsHelper;
import com.example.application.collage.helpers.ExifUtil;
import com.example.application.collage.helpers.ImageResizeClass;
import com.example.application.collage.helpers.MultiTouchController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CollageCustomArea extends View implements
        MultiTouchController.MultiTouchObjectCanvas<CollageCustomArea.Img>, GestureDetector.OnGestureListener {

    /**
     * Bit flags tested against UIMode; UIMode starts as UI_MODE_ROTATE only, so scaling stays
     * uniform and rotation is on.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 0x0002;
    /**
     * Static, and rewritten by setScale in every constructor, so all areas share the value from
     * the last one built; a 1080 px wide screen gives 1080 / 10 - 10 = 98 (integer division).
     */
    private static float SCREEN_MARGIN = 100;
    private static final int UI_MODE_ROTATE = 0x0001;
    public float myWidth, myHeight;
    Paint mPaint;
    /**
     * Last accepted transform of this area: grid placement writes lastX/lastY before load,
     * selection copies the chosen image's values in, and setPos both updates and restores them.
     */
    public float lastX, lastY, lastScaleX = 1, lastScaleY = 1, lastAngle;
    public final static int TYPE_PHOTO = 1;
    /**
     * Static, so only the first onSizeChanged across all instances creates mCanvas.
     */
    public static boolean firstCanvasInit = true;
    float imageWidth, imageHeight;
    private GestureDetectorCompat mDetector;
    private Paint crossPaint;
    public Canvas mCanvas;
    Context context;
    Bitmap mFinalMask;
    OnSelectInterface listener;
    /**
     * While true, setPos skips the margin and scale limits; InitTask sets it for grid layouts and
     * clears it at the end of doInBackground.
     */
    public boolean firstInit;
    /**
     * Tells the next load to take its position from last* instead of centring; each load that
     * reads it clears it.
     */
    public boolean lookAtLastValues;
    public static boolean isImageSelected;
    private PorterDuffXfermode mPorterDuffXferMode;
    // Copy-on-write: InitTask adds on the pool while drawing and touches read on the UI thread.
    public List<Img> images = new CopyOnWriteArrayList<>();
    /**
     * Ids only grow and are never reused; -1 means nothing has been selected yet.
     */
    int currentImageId = -1, nextImageID = 0;
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<>(this);
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    /**
     * Screen density multiplied by 1, 1.5 or 2 according to the screen diagonal; load uses it to
     * size decoded bitmaps.
     */
    float scale = 0;
    CollageEditorActivity editorActivity;

    public void setEditorActivity(CollageEditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * This constructor chains through the two and three argument ones, so setScale runs twice and
     * initAll three times; each run overwrites the same fields, leaving the result of the last
     * run.
     */
    public CollageCustomArea(Context ctx) {
        this(ctx, null);
        context = ctx;
        initAll();
    }

    /**
     * The diagonal in inches is found from pixels over dpi. A 1080 x 1920 screen at 420 dpi gives
     * 2.57 and 4.57 inches, a diagonal of about 5.2, so scale stays equal to density.
     */
    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double wi = (double) metrics.widthPixels / metrics.densityDpi;
        double hi = (double) metrics.heightPixels / metrics.densityDpi;
        double screenInches = Math.sqrt(wi * wi + hi * hi);
        scale = metrics.density;
        if (screenInches > 9) {
            scale *= 2;
        } else if (screenInches > 6) {
            scale *= 1.5;
        }
        SCREEN_MARGIN = metrics.widthPixels/10 - 10;
    }

    public CollageCustomArea(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
        context = ctx;
        setScale();
        initAll();
    }

    public CollageCustomArea(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        this.context = context;
        setScale();
        // DST_IN keeps the drawn pixels only where the source has alpha, which is how dispatchDraw
        // cuts the photos to the mask's shape.
        mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        initAll();
    }

    /**
     * crossPaint draws the centre cross of the current area; the detector sends gestures to this
     * class's OnGestureListener methods.
     */
    private void initAll() {
        mPaint = createPaint(false);
        crossPaint = new Paint();
        crossPaint.setColor(ContextCompat.getColor(context, R.color.indicator_color));
        crossPaint.setStrokeWidth(5);
        mDetector = new GestureDetectorCompat(getContext(), this);
    }

    public void setWidth(float width) {
        this.myWidth = width;
    }

    public void setHeight(float height) {
        this.myHeight = height;
    }

    /**
     * Decoding runs off the UI thread on the shared pool. A null matrixCellNumber skips the grid
     * and centres every photo. InitTask reads getWidth/getHeight when it is constructed, so before
     * layout they are 0 and myWidth/myHeight are used instead.
     */
    public void init(ArrayList<String> imagePaths, int[] matrixCellNumber) {
        new InitTask(imagePaths, matrixCellNumber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }


    /**
     * setAntiAlias(filter) overrides the flag given to the constructor, so antialiasing ends up
     * equal to filter, while bitmap filtering is always on.
     */
    private Paint createPaint(boolean filter) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(filter);
        paint.setFilterBitmap(true);
        paint.setDither(false);

        return paint;
    }

    /**
     * Receives the id of the image just selected, from selectLastImageByType and selectObject.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    /**
     * One photo: its decoded bitmap and drawable, plus a transform of centre, scale and angle in
     * radians, with axis-aligned bounds cached by setPos for drawing and hit testing.
     */
    public class Img {
        private int id, width, height;
        public Drawable drawable;
        private float centerX, centerY, scaleX, scaleY, minX, minY, maxX, maxY, angle;
        private boolean firstLoad = true;
        private int resourceId, resourceType, displayWidth, displayHeight;
        public Bitmap bitmap;
        public Bitmap nativeBitmap;
        private boolean flipX, flipY;
        private int filterPosition;
        private String path;
        private Object characteristic;

        /**
         * Path-based photo; nothing is decoded until load(Resources).
         */
        private Img(int id, String path, int resId, Resources res, int type, Object characteristic) {
            this.id = id;
            this.path = path;
            this.resourceId = resId;
            this.resourceType = type;
            this.characteristic = characteristic;
            flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        /**
         * Orientation decides which side counts as width: metrics of 1080 x 1920 in landscape give
         * displayWidth 1920 and displayHeight 1080, in portrait the reverse.
         */
        private void getMetrics(Resources res) {
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Math.max(metrics.widthPixels, metrics.heightPixels)
                    : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Math.min(metrics.widthPixels, metrics.heightPixels)
                    : Math.max(metrics.widthPixels, metrics.heightPixels);
        }


        /**
         * Bitmap-based photo, as used by addImage together with load(Bitmap).
         */
        private Img(int id, Bitmap bitmap, int resId, Resources res, int type, Object characteristic) {
            this.id = id;
            this.bitmap = bitmap;
            this.resourceId = resId;
            this.resourceType = type;
            firstLoad = true;
            this.characteristic = characteristic;
            flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(res);
        }

        /**
         * Only the first call does work. A positive resourceId decodes a resource at a 250 * scale
         * target, otherwise the file path is decoded at 125 * scale; scale 2 gives 125 * 2 + 0.5 =
         * 250.5, truncated to 250. InitTask passes -1, so its photos take the path branch, then
         * get EXIF rotation.
         */
        private void load(Resources res) {
            if (firstLoad) {
                getMetrics(res);
                if (this.resourceId > 0) {
                    bitmap = ImageResizeClass.decodeSampledBitmapFromResource(res, this.resourceId,
                            (int) (250.0f * scale + 0.5f), (int) (250.0f * scale + 0.5f));
                    if (this.path != null) bitmap = ExifUtil.rotateBitmap(this.path, bitmap);
                } else {
                    bitmap = ImageResizeClass.decodeSampledBitmapFromResource(this.path, (int) (125.0f * scale + 0.5f), (int) (125.0f * scale + 0.5f));
                    if (this.path != null) bitmap = ExifUtil.rotateBitmap(this.path, bitmap);
                }
                // The drawable's intrinsic size becomes width and height, from which setPos
                // derives the bounds.
                this.drawable = new BitmapDrawable(getResources(), bitmap);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Scale is the larger ratio of the view to the bitmap, so the image covers the view.
                // A 500 x 400 bitmap in a 1000 x 1000 area gives sX = sY = 2.5.
                float sX = Math.max(myWidth / width, myHeight / height), sY = sX;
                firstLoad = false;

                // In the initial grid layout the image takes its cell centre but keeps the covering
                // scale and zero angle. Otherwise it restores the last values, or centres itself
                // in the view.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, sX, sY, 0);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(myWidth / 2, myHeight / 2, sX, sY, 0);
                }
            }
        }


        /**
         * Same placement as load(Resources) without the grid branch: last* values when
         * lookAtLastValues is set, otherwise centred with a covering scale.
         */
        private void load(Bitmap resourceBitmap) {
            if (firstLoad) {
                this.bitmap = resourceBitmap;
                this.drawable = new BitmapDrawable(getResources(), this.bitmap);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
                float cX = myWidth / 2, cY = myHeight / 2, sX = Math.max(myWidth / width, myHeight / height), sY = sX;
                firstLoad = false;
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else
                    setPos(cX, cY, sX, sY, 0);
            }
        }

        /**
         * In uniform mode both axes take the controller's single scale; the anisotropic axes are
         * used only when that mode bit is set.
         */
        private boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX()
                            : newImgPosAndScale.getScale(),
                    (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY()
                            : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }

        /**
         * Bounds use integer half-sizes: width 401 gives width / 2 = 200, so at centerX 300 and
         * scaleX 0.5 the box is minX 200, maxX 400. While firstInit is false, a box that ends
         * within SCREEN_MARGIN of an edge is rejected. The image is reset to this area's last*
         * values and false is returned. Bounds take the scale capped at 3, as it is stored.
         */
        private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float capX = scaleX > 3.f ? 3.f : scaleX, capY = scaleY > 3.f ? 3.f : scaleY;
            float newMinX = centerX - width / 2 * capX, newMaxX = centerX + width / 2 * capX,
                    newMinY = centerY - height / 2 * capY, newMaxY = centerY + height / 2 * capY;
            if (!firstInit && (newMinX > myWidth - SCREEN_MARGIN || newMaxX < SCREEN_MARGIN ||
                    newMinY > myHeight - SCREEN_MARGIN || newMaxY < SCREEN_MARGIN)) {
                this.centerX = lastX;
                this.centerY = lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            } else if ((scaleX > 3.f && !firstInit) ||
                    (scaleY > 3.0f && !firstInit) ||
                    (scaleX < 0.1 && !firstInit) ||
                    (scaleY < 0.1 && !firstInit)) {
                if (!ConstantsHelper.LONG_CLICK) {
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
            }
            // Each area keeps its own last accepted state, which rejections restore, so areas
            // loading at once on the pool do not overwrite each other's.
            lastX = centerX;
            lastY = centerY;
            // lastScaleX/lastScaleY take the requested scale before capping, while the image
            // itself stores capX/capY.
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = angle;

            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = capX;
            this.scaleY = capY;
            this.angle = angle;
            // These cached bounds are what containsPoint and draw use, so they must change
            // together with centre and scale.
            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;
            return true;
        }

        /**
         * Maps the point through the inverse rotation about the rectangle's centre, then tests the
         * unrotated rectangle. For rect 0..100 x 0..40 at 90 degrees, point (50, 60) maps to (90,
         * 20) and counts as inside, though the plain box test would fail.
         */
        private boolean pointInRotatedRect(float[] point, RectF rect, float angle) {
            float[] res = Arrays.copyOf(point, 2);
            Matrix m = new Matrix();
            m.setRotate(angle, rect.centerX(), rect.centerY());
            Matrix minv = new Matrix();
            if (!m.invert(minv)) {
                return false;
            }
            minv.mapPoints(res);
            return inclusiveContains(rect, res[0], res[1]);
        }


        /**
         * Points on an edge count as inside, unlike RectF.contains, which excludes the right and
         * bottom edges.
         */
        private boolean inclusiveContains(RectF rect, float x, float y) {
            if (x > rect.right || x < rect.left) return false;
            if (y > rect.bottom || y < rect.top) return false;
            return true;
        }

        private boolean containsPoint(float x, float y) {
            float[] pt = {x, y};
            RectF rect = new RectF(minX, minY, maxX, maxY);
            // angle is in radians and Matrix.setRotate needs degrees, hence the 180 / PI
            // conversion.
            return pointInRotatedRect(pt, rect, (float) ((angle * 180f) / Math.PI));
        }

        /**
         * Rotates the canvas about the bounds' centre so the drawable turns in place; save/restore
         * keeps that rotation from reaching the next image or the cross.
         */
        private void draw(Canvas canvas) {
            if (this.drawable != null) {

                canvas.save();

                float cx = (minX + maxX) / 2f, cy = (minY + maxY) / 2f,
                        invAngle = (angle * 180f) / ((float) Math.PI);
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx, cy);
                canvas.rotate(invAngle);
                canvas.translate(-cx, -cy);

                drawable.draw(canvas);
                canvas.restore();
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * Images are drawn in list order, so the last element is on top, which matches selection
     * moving an image to the end and the hit test scanning from the end. Only TYPE_PHOTO images
     * are drawn, and images whose drawable is still null are skipped inside draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.images != null) {
            int n = this.images.size();

            for (int i = 0; i < n; i++) {
                if (this.images.get(i).resourceType == TYPE_PHOTO) {
                    this.images.get(i).draw(canvas);
                }
            }
            // A 40 x 40 cross at the view centre marks the current area while clickOnSaveOrShare
            // is false.
            if (editorActivity.currCollage == this && !editorActivity.clickOnSaveOrShare) {
                canvas.drawLine(myWidth / 2 - 20, myHeight / 2 - 20, myWidth / 2 + 20, myHeight / 2 + 20, crossPaint);
                canvas.drawLine(myWidth / 2 + 20, myHeight / 2 - 20, myWidth / 2 - 20, myHeight / 2 + 20, crossPaint);
            }
        }
    }

    /**
     * View.draw calls onDraw before dispatchDraw, so the mask lands over the photos and cross
     * already drawn. The hardware layer gives DST_IN the view's own pixels to act on rather than
     * what lies behind it, and the xfermode is cleared afterwards so later uses of mPaint draw
     * normally.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        setLayerType(View.LAYER_TYPE_HARDWARE, mPaint);
        super.dispatchDraw(canvas);
        if (mFinalMask != null && mPaint != null) {
            mPaint.setXfermode(mPorterDuffXferMode);
            canvas.drawBitmap(mFinalMask, 0, 0, mPaint);
            mPaint.setXfermode(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a filter runs, touches are refused; a false result on the down event also stops
        // the framework from sending the rest of that gesture.
        if (editorActivity.filterInProgress) return false;
        // The detector's return value is ignored, so only the controller decides whether the event
        // was consumed.
        mDetector.onTouchEvent(event);
        return multiTouchController.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstCanvasInit) {
            // mCanvas is backed by a bitmap the size of the view.
            Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.mCanvas = new Canvas(newbitmap);
            firstCanvasInit = false;
        }
    }

    /**
     * Scans from the end so the top-most image under the finger wins; null means nothing was hit,
     * and selectObject then only redraws.
     */
    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x = touchPoint.getX();
        float y = touchPoint.getY();

        for (int i = n - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.containsPoint(x, y)) {
                return im;
            }
        }
        return null;
    }

    /**
     * Picks the top-most image of type n and moves it to the end so it draws on top and is hit
     * first. Copying its transform into last* makes it the state that setPos rolls back to.
     */
    public Img selectLastImageByType(int n) {
        for (int i = images.size() - 1; i >= 0; i--) {
            Img im = images.get(i);
            if (im.resourceType == n) {
                currentImageId = im.id;
                if (listener != null) listener.onSelectImage(currentImageId);
                images.remove(im);
                images.add(im);
                lastX = im.getCenterX();
                lastY = im.getCenterY();
                lastScaleX = im.getScaleX();
                lastScaleY = im.getScaleY();
                lastAngle = im.getAngle();
                isImageSelected = true;
                return im;
            }
        }
        return null;
    }

    /**
     * Returns null when the area is empty.
     */
    public Img getLastImage() {
        if (images.size() > 0)
            return images.get(images.size() - 1);
        else return null;
    }

    /**
     * Runs for every touch the controller routes here, even with no image hit; currTouchPoint is
     * always updated.
     */
    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (img != null) {
            currentImageId = img.id;
            if (listener != null) listener.onSelectImage(currentImageId);
            images.remove(img);
            images.add(img);
            lastX = img.getCenterX();
            lastY = img.getCenterY();
            lastScaleX = img.getScaleX();
            lastScaleY = img.getScaleY();
            lastAngle = img.getAngle();
            isImageSelected = true;
            // A pending long press swaps the top image of the current collage with the top image
            // of this one. Each moved image is re-added as a new Img with a new id and a covering
            // scale. The flag is cleared so the swap happens once.
            if (ConstantsHelper.LONG_CLICK) {
                // A long press followed by a touch on the same area swaps nothing, but the flag is
                // still cleared below.
                if (editorActivity.currCollage != this) {
                    Img lastImgSource = editorActivity.currCollage.getLastImage();
                    Img lastImgTarget = this.getLastImage();
                    this.images.remove(lastImgTarget);
                    editorActivity.currCollage.images.remove(lastImgSource);
                    this.addImage(lastImgSource.bitmap, TYPE_PHOTO, lastImgSource.characteristic);
                    editorActivity.currCollage.addImage(lastImgTarget.bitmap, TYPE_PHOTO, lastImgTarget.characteristic);
                }
                ConstantsHelper.LONG_CLICK = false;
            }
            // This area becomes the current one, and the activity is asked to redraw.
            editorActivity.currCollage = this;
            editorActivity.invalidate();
        }
        invalidate();
    }

    /**
     * Reports the image's state to the controller; in uniform mode the scale is the mean of the
     * two axes, so 1.2 and 1.0 report 1.1.
     */
    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (img.getScaleX() + img.getScaleY()) / 2,
                (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(),
                (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * Returns setPos's result to the controller. On rejection setPos leaves the cached bounds
     * untouched, so nothing visible changed and no redraw is requested.
     */
    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    /**
     * onTouchEvent ignores the detector's return value, so these false results have no effect.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * The flag is static and shared by every area; the next selectObject on a different area
     * performs the swap. A 100 ms vibration confirms the press.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        ConstantsHelper.LONG_CLICK = true;
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Loads at once on the calling thread: centred with a covering scale, or at last* values if
     * lookAtLastValues is set.
     */
    public void addImage(Bitmap resourceBitmap, int type, Object characteristic) {
        nextImageID += 1;
        images.add(new Img(nextImageID, resourceBitmap, 0, context.getResources(), type, characteristic));
        images.get(images.size() - 1).load(resourceBitmap);
        invalidate();
    }

    /**
     * Decodes and places the photos given to init; w and h are the view's size when the task is
     * constructed.
     */
    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<String> imagesPath;
        int[] matrixCellNumber;
        int w, h;

        public InitTask(ArrayList<String> imagesPath, int[] matrixCellNumber) {
            this.imagesPath = imagesPath;
            this.matrixCellNumber = matrixCellNumber;
            w = getWidth();
            h = getHeight();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Resources res = context.getResources();
            if (imagesPath != null) {
                nextImageID += 1;
                // Grid placement happens only with cell counts; firstInit then also lifts the
                // limits in setPos while the photos are placed.
                if (matrixCellNumber != null) {
                    firstInit = true;
                }
                for (int i = 0; i < imagesPath.size(); i++) {
                    images.add(new Img(nextImageID, imagesPath.get(i), -1, res, TYPE_PHOTO, imagesPath.get(i)));
                    nextImageID += 1;
                }
            }
            int imagesCount = images.size();

            ArrayList<Pair<Integer, Integer>> matrixPositions = new ArrayList<>();

            // initial placement of all photos
            if (firstInit && matrixCellNumber != null) {
                // Cell size comes from the view size captured on the UI thread, falling back to
                // myWidth/myHeight. With w 900, h 600 and matrixCellNumber {3, 2}, each cell is
                // 300 x 300.
                imageWidth = matrixCellNumber[0] > 0 ?
                        (w > 0 ? w : myWidth) / matrixCellNumber[0] :
                        w > 0 ? w : myWidth;
                imageHeight = matrixCellNumber[1] > 0 ?
                        (h > 0 ? h : myHeight) / matrixCellNumber[1] :
                        h > 0 ? h : myHeight;
                // Cells are listed column by column: i runs over columns and j over rows, so with
                // 300 x 300 cells the order is (150, 150), (150, 450), (450, 150) and so on.
                for (int i = 0; i < (matrixCellNumber[0] > 0 ? matrixCellNumber[0] : 1); i++) {
                    for (int j = 0; j < (matrixCellNumber[1] > 0 ? matrixCellNumber[1] : 1); j++) {
                        matrixPositions.add(new Pair<>((int) (imageWidth / 2 + i * imageWidth),
                                (int) (imageHeight / 2 + j * imageHeight)));
                    }
                }
                lookAtLastValues = true;

                // Only the first matrixCellNumber[0] * matrixCellNumber[1] images get a cell and are
                // loaded. Later ones keep a null drawable and draw skips them. A zero in
                // matrixCellNumber loads none.
                for (int i = 0; i < imagesCount; i++) {
                    if (matrixCellNumber[0] * matrixCellNumber[1] > i) {
                        lookAtLastValues = true;
                        lastX = matrixPositions.get(i).first;
                        lastY = matrixPositions.get(i).second;
                        images.get(i).load(res);
                    }
                }
            } else {
                // Without a grid each photo is centred with a covering scale, unless
                // lookAtLastValues is still set from earlier.
                for (int i = 0; i < imagesCount; i++) {
                    images.get(i).load(res);
                }
            }
            // Cleared so that later user moves get the margin and scale checks.
            firstInit = false;
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread: makes the last photo current, which moves it to the end,
            // notifies the listener and redraws.
            if (images.size() > 0)
                selectLastImageByType(TYPE_PHOTO);
            CollageCustomArea.this.invalidate();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
