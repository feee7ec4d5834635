/*
 * Drives the collage editor under Robolectric. Each test writes solid-colour photos to the files
 * folder, opens the editor with their paths and a template number, and waits until every area has
 * decoded its photo. It then acts through touches, clicks and permission results. Colours are
 * compared with near so that compression and scaling noise stays within tolerance. Mask
 * coordinates are scaled from the 300 x 300 template to the square centre container. Waits poll
 * with real sleeps while advancing the paused main looper, so background decoding and filtering
 * can finish.
 */
package com.example.application.collage;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.collage.Manager.AdsManager;
import com.example.application.collage.collage.help.ImageFilters;
import com.example.application.collage.customComponents.CollageCustomArea;
import com.example.application.collage.customComponents.CollageCustomDialog;
import com.example.application.collage.helpers.ConstantsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The collage editor opened as the gallery opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * One opaque colour per photo index: photo(i, ...) paints COLORS[i], so at most three distinct
     * photos exist.
     */
    static final int[] COLORS = {0xFFE0A020, 0xFF30B040, 0xFF3050D0};
    /** Windows of template_pattern10 (300 x 300): left, top, right, bottom. */
    static final int[][] T10 = {{16, 16, 186, 284}, {200, 16, 284, 144}, {200, 156, 284, 284}};
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Pointer-down for the pointer at index 1: ACTION_POINTER_DOWN is 5 and index 1 shifted by 8
     * is 0x100, so the action is 0x105.
     */
    static final int DOWN2 = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The editor under test, set by each test from open.
     */
    private CollageEditorActivity a;
    /**
     * The current sub-footer and its thumbnail list, set by subFooter and shown.
     */
    private View sub;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Static flags such as LONG_CLICK and CLEAR_ALL are asserted below, so they are cleared
        // before each test.
        TestSupport.resetStatics();
    }

    /**
     * Writes a w x h bitmap filled with COLORS[i] to the file photo<i> and returns its path. A
     * later call with the same i overwrites the file.
     */
    static String photo(int i, int w, int h, boolean turnedJpeg) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(COLORS[i]);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(turnedJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        // A turned JPEG keeps its pixels unrotated and only gets EXIF orientation 90, and the
        // tests expect the editor to apply that tag.
        if (turnedJpeg) {
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
            exif.saveAttributes();
        }
        return f.getPath();
    }

    /**
     * n must be at most 3 because photo indexes COLORS. Each photo is a 200 x 160 PNG.
     */
    static String[] photos(int n) throws Exception {
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) paths[i] = photo(i, 200, 160, false);
        return paths;
    }

    /** Opens the editor as the gallery does; waits till every area has its photo. */
    static ActivityController<CollageEditorActivity> open(int template, String... paths) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConstantsHelper h = ConstantsHelper.getInstance();
        // Each list gets a fresh ArrayList that listRaw fills for the given name prefix, so no
        // entries from an earlier test remain.
        h.listRaw("frame_s", app, h.frames = new ArrayList<>());
        h.listRaw("filter_thumb", app, h.filters = new ArrayList<>());
        h.listRaw("color", app, h.colors = new ArrayList<>());
        h.listRaw("pattern", app, h.patterns = new ArrayList<>());
        // The template number picks the mask: 10 is template_pattern10, and 45 has nine windows.
        ConstantsHelper.currentCollage = template;
        Intent intent = new Intent(app, CollageEditorActivity.class).putExtra("all_path", paths);
        // setup brings the activity through create, start, post-create, resume and visible.
        ActivityController<CollageEditorActivity> c = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup();
        // Window focus is given explicitly. The next assert needs a laid-out, square centre
        // container.
        c.windowFocusChanged(true);
        CollageEditorActivity a = c.get();
        int w = a.centerContainer.getWidth();
        assertTrue(w > 0 && w == a.centerContainer.getHeight());
        // Photos decode in the background. The wait ends only when the mask drawable and every
        // image of every area have a drawable.
        waitFor(() -> {
            boolean done = a.collage.getDrawable() != null;
            for (CollageCustomArea area : a.mCollageAreas) for (CollageCustomArea.Img img : area.images) done &= img.drawable != null;
            return done;
        });
        // Extra looper time lets work posted after the last decode run before the test acts.
        idle(100);
        return c;
    }

    /**
     * Polls up to 300 times, about 6 s in all. Each round sleeps 20 ms of real time for background
     * threads, then advances the main looper by 20 ms so their posted results run. It fails if the
     * condition still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Advances the main looper clock by ms and runs the tasks that fall due, including delayed
     * ones such as the long-press check.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Same colour within 40 steps over A, R, G, B. */
    static boolean near(int want, int got) {
        // Sums the channel differences for B, G, R and A at shifts 0, 8, 16 and 24. For example,
        // 0xFFE0A020 against 0xFFDCA424 differs by 4 in each of R, G and B, for a total of 12, so
        // they count as near.
        int d = 0;
        for (int k = 0; k < 32; k += 8) d += Math.abs((want >> k & 255) - (got >> k & 255));
        return d < 40;
    }

    /**
     * The centre pixel of the bitmap of the top photo in the given area.
     */
    private int mid(int area) {
        Bitmap b = a.mCollageAreas.get(area).getLastImage().bitmap;
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Builds an event with one pointer per x, y pair, with pointer ids 0, 1, ... in order. Every
     * event of one gesture is given the same down time.
     */
    static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // After the coords come meta state and button state 0, x and y precision 1, then device
        // id, edge flags, source and flags 0.
        return obtain(down, SystemClock.uptimeMillis(), action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets the dialog dismiss and any posted click work run.
        idle(100);
    }

    /** The photo on top of area is at the least scale that covers the area. */
    private static void assertCovers(CollageCustomArea area) {
        // At the least covering scale one side exactly fills the area and the other overflows, so
        // the smaller ratio is 1. For example, a 200 x 160 photo in a 100 x 100 area takes scale
        // 0.625, giving 125 x 100 and ratios 1.25 and 1.
        CollageCustomArea.Img img = area.getLastImage();
        assertEquals(1, Math.min(img.getWidth() * img.getScaleX() / area.myWidth, img.getHeight() * img.getScaleY() / area.myHeight), 0.01);
    }

    private File folder() {
        // The tests expect saved collages in a folder under external storage named after the app
        // label.
        String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        return new File(Environment.getExternalStorageDirectory(), label);
    }

    /** The one PNG saved in the app folder. */
    private File savedPng() {
        // Takes the first listed entry, so the folder must hold exactly one file. listFiles
        // returns null when the folder is missing.
        return folder().listFiles()[0];
    }

    private boolean saved() {
        // A save counts as done only when the latest toast is the saved message.
        return app.getString(R.string.messageSaved).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buildUpMakesOneAreaPerMaskWindowWithItsPhoto() throws Exception {
        a = open(10, photo(0, 600, 480, false), photo(1, 200, 100, true), photo(2, 200, 160, false)).get();
        assertEquals(3, a.mCollageAreas.size());
        // f turns template pixels into container pixels, because the 300 x 300 mask is stretched
        // over the square container.
        float f = a.centerContainer.getWidth() / 300f;
        for (int i = 0; i < 3; i++) {
            CollageCustomArea area = a.mCollageAreas.get(i);
            // the area is its window plus 5 px on each side
            assertEquals(T10[i][0] * f, area.getX() + 5, 1);
            assertEquals(T10[i][1] * f, area.getY() + 5, 1);
            assertEquals(T10[i][2] * f, area.getX() + area.getWidth() - 5, 1);
            assertEquals(T10[i][3] * f, area.getY() + area.getHeight() - 5, 1);
            assertEquals(1, area.images.size());
            // Area i holds photo i.
            assertTrue(near(COLORS[i], mid(i)));
            // centred, at the least scale that covers the area
            CollageCustomArea.Img img = area.getLastImage();
            assertEquals(area.myWidth / 2, img.getCenterX(), 1);
            assertEquals(area.myHeight / 2, img.getCenterY(), 1);
            assertCovers(area);
        }
        // sampled decode: 600 x 480 comes in at half size; EXIF turns 200 x 100 upright
        assertEquals(300, a.mCollageAreas.get(0).getLastImage().bitmap.getWidth());
        // A 200 x 100 photo turned a quarter is 100 wide and 200 high.
        assertEquals(200, a.mCollageAreas.get(1).getLastImage().bitmap.getHeight());
        Bitmap mask = BitmapFactory.decodeResource(a.getResources(), R.drawable.template_pattern10);
        // The mask itself is shown, unchanged, as the collage drawable.
        assertTrue(mask.sameAs(bitmap(a.collage.getDrawable())));
    }

    @Test
    public void nineWindowMaskGivesNineAreasAndAreasWithoutPhotoStayEmpty() throws Exception {
        a = open(45, photos(2)).get();
        // Template 45 has nine windows. Only the first two get the two photos, in order.
        assertEquals(9, a.mCollageAreas.size());
        for (int i = 2; i < 9; i++) assertTrue(a.mCollageAreas.get(i).images.isEmpty());
    }

    @Test
    public void dragPinchAndTurnMoveScaleAndTurnThePhoto() throws Exception {
        a = open(10, photos(3)).get();
        CollageCustomArea area = a.mCollageAreas.get(0);
        CollageCustomArea.Img img = area.getLastImage();
        // Centre and scale before the gesture, in area coordinates.
        float x = img.getCenterX(), y = img.getCenterY(), s = img.getScaleX();
        long t = SystemClock.uptimeMillis();
        // The area must consume the down, or no move would follow.
        assertTrue(area.onTouchEvent(touch(t, ACTION_DOWN, x, y)));
        area.onTouchEvent(touch(t, ACTION_MOVE, x + 10, y + 6));
        // The move is dx 10, dy 6, and only x is checked here.
        assertEquals(x + 10, img.getCenterX(), 0.01);
        // a second finger 40 px right goes round to 48 px below the first: x1.2 and a quarter turn
        area.onTouchEvent(touch(t, DOWN2, x + 10, y + 6, x + 50, y + 6));
        area.onTouchEvent(touch(t, ACTION_MOVE, x + 10, y + 6, x + 10, y + 54));
        assertEquals(s * 1.2f, img.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, img.getAngle(), 0.01);
        // The first finger stays put during the pinch, so the centre keeps its earlier position.
        assertEquals(x + 10, img.getCenterX(), 0.01);
        assertEquals(y + 6, img.getCenterY(), 0.01);
    }

    @Test
    public void moveLeavingTheAreaOrScalingPastThreeIsRefused() throws Exception {
        a = open(10, photos(3)).get();
        CollageCustomArea area = a.mCollageAreas.get(0);
        CollageCustomArea.Img img = area.getLastImage();
        float x = img.getCenterX(), y = img.getCenterY(), s = img.getScaleX();
        long t = SystemClock.uptimeMillis();
        area.onTouchEvent(touch(t, ACTION_DOWN, x, y));
        // A move longer than the area width would carry the photo off the area, so it is dropped
        // and the centre stays.
        area.onTouchEvent(touch(t, ACTION_MOVE, x + area.getWidth() + 300, y));
        assertEquals(x, img.getCenterX(), 0.01);
        area.onTouchEvent(touch(t, DOWN2, x, y, x + 20, y));
        // The finger distance grows from 20 to 62 / s, a ratio of 3.1 / s. That would set the
        // scale to s x 3.1 / s = 3.1, which is above 3, so the whole step is refused.
        area.onTouchEvent(touch(t, ACTION_MOVE, x, y, x + 20 * 3.1f / s, y));
        assertEquals(s, img.getScaleX(), 0.01);
        // A refused pinch also leaves the centre unchanged.
        assertEquals(x, img.getCenterX(), 0.01);
    }

    @Test
    public void longPressOnOneAreaThenTapOnAnotherSwapsTheirPhotos() throws Exception {
        a = open(10, photos(3)).get();
        CollageCustomArea first = a.mCollageAreas.get(0), second = a.mCollageAreas.get(1);
        float x = first.myWidth / 2, y = first.myHeight / 2;
        long t = SystemClock.uptimeMillis();
        first.onTouchEvent(touch(t, ACTION_DOWN, x, y));
        // Holding past the long-press timeout lets the delayed long-press check fire and set the
        // static LONG_CLICK flag.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(ConstantsHelper.LONG_CLICK);
        first.onTouchEvent(touch(t, ACTION_UP, x, y));
        // A new gesture on the second area gets its own down time.
        t = SystemClock.uptimeMillis();
        second.onTouchEvent(touch(t, ACTION_DOWN, second.myWidth / 2, second.myHeight / 2));
        second.onTouchEvent(touch(t, ACTION_UP, second.myWidth / 2, second.myHeight / 2));
        // The tap on another area uses up the long-press mode and swaps the two photos.
        assertFalse(ConstantsHelper.LONG_CLICK);
        assertTrue(near(COLORS[1], mid(0)));
        assertTrue(near(COLORS[0], mid(1)));
        // The photo moved into the first area is refitted to cover it.
        assertCovers(first);
        // The swap neither adds nor loses a photo.
        assertEquals(2, first.images.size() + second.images.size());
        // The tapped area becomes the current one.
        assertSame(second, a.currCollage);
    }

    @Test
    public void saveWritesCollagePngScansAndToastsThenBackCloses() throws Exception {
        a = open(10, photos(3)).get();
        // Frame 1 is laid over the collage before saving and is checked below at the left edge.
        a.clickOnFrameOrFilter(1, "frame_s");
        shadowOf(app).grantPermissions(WRITE);
        // a file in the app folder's place: the write fails, no "saved" toast, save is free again
        assertTrue(folder().createNewFile());
        a.save.performClick();
        // clickOnSaveOrShare guards against a second save or share, and it must be released after
        // a failed write too.
        waitFor(() -> !a.clickOnSaveOrShare);
        assertFalse(saved());
        assertTrue(folder().delete());
        // The saved file is named by a millisecond time that must be no earlier than this.
        long before = System.currentTimeMillis();
        a.save.performClick();
        waitFor(this::saved);
        assertFalse(a.clickOnSaveOrShare);
        File png = savedPng();
        assertTrue(Long.parseLong(png.getName().replace(".png", "")) >= before);
        // The saved path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getAbsolutePath()));
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        // The PNG has the size of the square centre container.
        int size = a.centerContainer.getWidth();
        assertEquals(size, shot.getWidth());
        float f = size / 300f;
        for (int i = 0; i < 3; i++) {
            int[] w = T10[i];
            // The scaled centre of each window shows that window's photo. For example, window 0
            // has its centre at (101, 150) in template pixels.
            assertTrue(near(COLORS[i], shot.getPixel((int) ((w[0] + w[2]) / 2 * f), (int) ((w[1] + w[3]) / 2 * f))));
        }
        // x 193 lies between window 0 (right edge 186) and windows 1 and 2 (left edge 200), so it
        // shows the template's white.
        assertTrue(near(Color.WHITE, shot.getPixel((int) (193 * f), size / 3)));
        Bitmap frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame1);
        // At the left edge the frame's own pixel shows over the collage.
        assertTrue(near(frame.getPixel(3, 150), shot.getPixel(2, size / 2)));
        // after a save, back leaves at once and clears the gallery's picks
        a.onBackPressed();
        idle(100);
        // No dialog is shown when leaving after a save.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(a.isFinishing());
        assertTrue(UserGalleryActivity.CLEAR_ALL);
    }

    /**
     * Sets whether the next denial shows a rationale, delivers a denied result for request code
     * 102, and returns the dialog that opened.
     */
    private AlertDialog deny(boolean rationale) {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, rationale);
        a.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void refusedSavePermissionAsksAgainOrSendsToSettings() throws Exception {
        a = open(6, photos(2)).get();
        ShadowActivity sa = shadowOf(a);
        a.save.performClick();
        // Without the permission, save asks for storage with code 102 instead of saving.
        ShadowActivity.PermissionsRequest asked = sa.getLastRequestedPermission();
        assertEquals(102, asked.requestCode);
        assertEquals(WRITE, asked.requestedPermissions[0]);
        AlertDialog dialog = deny(true);
        assertEquals(app.getString(R.string.permission_storage_save), shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // refused, save is free again: a tap asks again, so does the rationale's yes
        a.save.performClick();
        // Java evaluates the first argument before the assignment, so this compares the old
        // request with the new one and then keeps the new one.
        assertNotSame(asked, asked = sa.getLastRequestedPermission());
        click(deny(true), AlertDialog.BUTTON_POSITIVE);
        assertNotSame(asked, sa.getLastRequestedPermission());
        // Without a rationale the dialog points to the settings screen instead.
        dialog = deny(false);
        assertEquals(app.getString(R.string.permission_storage_save_settings), shadowOf(dialog).getMessage());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = sa.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Settings open on this app's details page through a package URI.
        assertEquals("package:" + a.getPackageName(), settings.intent.getDataString());
        // back from settings (same code 102) with the permission given, the save runs
        shadowOf(app).grantPermissions(WRITE);
        sa.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The result code is RESULT_CANCELED, yet the guard is set, because the granted permission
        // alone lets the save start.
        assertTrue(a.clickOnSaveOrShare);
        waitFor(this::saved);
        // the guard was held while the PNG was drawn: no selection cross at the current area's centre
        Bitmap shot = BitmapFactory.decodeFile(savedPng().getPath());
        CollageCustomArea area = a.currCollage;
        // The area's position plus half its size gives its centre in container pixels.
        assertTrue(near(COLORS[1], shot.getPixel((int) (area.getX() + area.myWidth / 2), (int) (area.getY() + area.myHeight / 2))));
    }

    @Test
    public void shareOpensChooserAndGuardIsReleasedOnReturn() throws Exception {
        ActivityController<CollageEditorActivity> c = open(6, photos(2));
        a = c.get();
        // Share writes the collage and starts a chooser wrapped around an ACTION_SEND intent.
        a.share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the message string, a space, and the store page address for this package.
        assertEquals(a.getString(R.string.message) + " http://play.google.com/store/apps/details?id=" + a.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.application.collage.fileprovider", stream.getAuthority());
        // Reading through the content resolver shows the FileProvider URI leads to the written
        // PNG, which is as wide as the container.
        try (InputStream in = a.getContentResolver().openInputStream(stream)) {
            assertEquals(a.centerContainer.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        // The guard stays set while the chooser is open, so a second share click starts nothing.
        assertTrue(a.clickOnSaveOrShare);
        a.share.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // Pausing and resuming stands for the user coming back from the chooser, and the test
        // expects that resume to release the guard.
        c.pause().resume();
        idle(100);
        assertFalse(a.clickOnSaveOrShare);
    }

    @Test
    public void backBeforeSaveAsksNoStaysYesLeavesAfterInterstitial() throws Exception {
        a = open(6, photos(2)).get();
        // Leaving before any save first asks with the editor's own dialog class.
        a.backBtn.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof CollageCustomDialog);
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        // No closes the dialog and keeps the editor open.
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
        // a back turn counted before (fireRate 2) makes this exit an interstitial turn
        AdsManager.getInstance().showAd(a.getString(R.string.Back));
        a.onBackPressed();
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After one posted task the editor is still open. It finishes only once more looper time
        // has passed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(a.isFinishing());
        idle(100);
        assertTrue(a.isFinishing());
        assertTrue(UserGalleryActivity.CLEAR_ALL);
    }

    // The sub-footers

    private Bitmap res(int id) {
        return BitmapFactory.decodeResource(a.getResources(), id);
    }

    private static Bitmap bitmap(Drawable d) {
        // The thumbnails and the collage are expected to hold BitmapDrawables, and any other
        // drawable type throws ClassCastException.
        return ((BitmapDrawable) d).getBitmap();
    }

    /** Taps a footer button: a sub-footer of count thumbnails replaces the options. */
    private void subFooter(View button, int count) {
        // The sub-footer is added as the footer's second child, and the options row is hidden, not
        // removed.
        button.performClick();
        assertEquals(2, a.footer.getChildCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.optionContainer).getVisibility());
        sub = a.footer.getChildAt(1);
        shown(count);
    }

    private void shown(int count) {
        // The idle lets the list lay out before its adapter is read.
        idle(50);
        list = sub.findViewById(R.id.list);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private ImageView thumb(int pos) {
        // Scrolling first makes a view holder exist for pos, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.scrollToPosition(pos);
        idle(50);
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imagePreview);
    }

    private void closes() {
        // Back removes the sub-footer, shows the options again and allows taps on the areas.
        sub.findViewById(R.id.back).performClick();
        assertEquals(1, a.footer.getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.optionContainer).getVisibility());
        assertTrue(a.enableTap);
    }

    private void filter(int pos) throws Exception {
        thumb(pos).performClick();
        // Filters run in the background, and filterInProgress stays true until the result is set.
        waitFor(() -> !a.filterInProgress);
    }

    @Test
    public void framesSubFooterLaysFrameOverCollageAndZeroTakesItOff() throws Exception {
        a = open(6, photos(2)).get();
        subFooter(a.frames, 6);
        // Thumbnail n shows frame_s<n>, and picking it lays frame<n> over the collage.
        assertTrue(res(R.drawable.frame_s2).sameAs(bitmap(thumb(2).getDrawable())));
        thumb(2).performClick();
        assertTrue(res(R.drawable.frame2).sameAs(bitmap(a.frame.getDrawable())));
        thumb(0).performClick();
        // Position 0 removes the frame.
        assertNull(a.frame.getDrawable());
        closes();
    }

    @Test
    public void filterPickRunsOnCurrentPhotoAlwaysFromItsOriginal() throws Exception {
        a = open(6, photos(2)).get();
        subFooter(a.filters, 36);
        assertTrue(res(R.drawable.filter_thumb1).sameAs(bitmap(thumb(1).getDrawable())));
        CollageCustomArea.Img img = a.currCollage.getLastImage();
        // Each filter result is compared against a filter applied to this bitmap from before any
        // filter ran.
        Bitmap original = img.bitmap;
        filter(2);
        assertTrue(ImageFilters.changeToGray(original).sameAs(img.bitmap));
        filter(7);
        // Invert is compared with the inverted original, not with the gray image, so filters do
        // not stack.
        assertTrue(ImageFilters.doInvert(original).sameAs(img.bitmap));
        filter(0);
        // Filter 0 gives back the original pixels.
        assertTrue(original.sameAs(img.bitmap));
        closes();
    }

    @Test
    public void whileFilterRunsTouchesSecondFilterAndBackAreRefused() throws Exception {
        a = open(6, photos(2)).get();
        subFooter(a.filters, 36);
        CollageCustomArea area = a.currCollage;
        CollageCustomArea.Img img = area.getLastImage();
        Bitmap original = img.bitmap;
        ImageView gray = thumb(2), old = thumb(1);
        // While the gray filter runs, the next thumbnail click, a touch on the photo and the
        // sub-footer back are all refused.
        gray.performClick();
        assertTrue(a.filterInProgress);
        old.performClick();
        long t = SystemClock.uptimeMillis();
        // onTouchEvent returns false, so no gesture starts.
        assertFalse(area.onTouchEvent(touch(t, ACTION_DOWN, img.getCenterX(), img.getCenterY())));
        sub.findViewById(R.id.back).performClick();
        // Back did nothing: the sub-footer is still the second child.
        assertEquals(2, a.footer.getChildCount());
        waitFor(() -> !a.filterInProgress);
        // Only the first pick took effect.
        assertTrue(ImageFilters.changeToGray(original).sameAs(img.bitmap));
        closes();
    }

    /** Template 6 has windows (16, 16)-(144, 284) and (156, 16)-(284, 284) of its 300 x 300. */
    private void templatePaintedWith(int tileId) {
        // Points outside both windows must match the tile repeated from the top left, so pixel x,
        // y matches tile pixel x mod width, y mod height. For example, with a 100 px wide tile, x
        // 150 reads column 50.
        Bitmap painted = bitmap(a.collage.getDrawable()), tile = res(tileId);
        // The four points are the top left corner, the gap between the windows, the bottom right
        // corner and the bottom margin.
        for (int[] p : new int[][]{{5, 5}, {150, 100}, {290, 290}, {100, 295}}) {
            assertTrue(near(tile.getPixel(p[0] % tile.getWidth(), p[1] % tile.getHeight()), painted.getPixel(p[0], p[1])));
        }
        // Window pixels stay fully transparent so the photos below show through.
        assertEquals(0, Color.alpha(painted.getPixel(80, 150)));
        assertEquals(0, Color.alpha(painted.getPixel(220, 40)));
    }

    @Test
    public void backgroundColourOrPatternRepaintsTemplateButNotItsWindows() throws Exception {
        a = open(6, photos(2)).get();
        // The background sub-footer opens on 8 colour thumbnails.
        subFooter(a.background, 8);
        thumb(3).performClick();
        templatePaintedWith(R.drawable.color3);
        // The patterns button refills the same list with 6 pattern thumbnails.
        sub.findViewById(R.id.patterns).performClick();
        shown(6);
        assertTrue(res(R.drawable.pattern1).sameAs(bitmap(thumb(1).getDrawable())));
        thumb(2).performClick();
        templatePaintedWith(R.drawable.pattern2);
        closes();
    }
}
