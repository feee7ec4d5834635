/*
 * Drives the collage flow under Robolectric: the main screen opens the template picker, a template
 * opens the photo gallery, and the gallery passes the picked paths to the editor. A content
 * provider registered for the media store serves the paths of PNG files that photos() writes into
 * a temporary folder, so the gallery's scan finds real images. Helpers advance the main looper in
 * 50 ms steps and pop started intents one at a time. They deliver input either by performClick or
 * as raw touch events through the window, where hit testing and overlapping views matter. Each
 * test starts from resetStatics and an empty provider.
 */
package com.example.application.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The collage picker and the gallery that picks the template's photos. */
@RunWith(RobolectricTestRunner.class)
public class PickerAndGalleryTest {
    /**
     * Photo files live under this folder, which JUnit creates fresh for each test and deletes
     * after it; provider rows hold their absolute paths.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /** The phone's media store: one DATA row per image path in rows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric builds and the test share one list;
         * copy-on-write lets a query iterate it while the test thread adds paths, without a
         * ConcurrentModificationException.
         */
        static final List<String> rows = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection, arguments and sort order are all ignored: any query
            // gets every row in insertion order under the single DATA column, and an empty list
            // gives an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String row : rows) cursor.addRow(new Object[]{row});
            return cursor;
        }

        /**
         * The write methods do nothing: no type, no inserted uri, and zero rows deleted or
         * updated.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before anything is built, so no singleton or flag from an earlier test leaks into
        // this one.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The static list would otherwise still hold paths from an earlier test, whose temporary
        // files are gone.
        MediaProvider.rows.clear();
        // Registered under the "media" authority, the one MediaStore URIs use, so the app's image
        // queries land on this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Writes n photos, each in its own folder (folders are listed in name order), into the media store. */
    private List<String> photos(int n) throws Exception {
        // With n = 3 this yields dir0/photo0.png, dir1/photo1.png and dir2/photo2.png; folder
        // names sort in index order only while n is at most 10, since dir10 sorts before dir2.
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = new File(tmp.newFolder("dir" + i), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file is a real 8×8 PNG rather than an empty file, so it can be decoded like
                // a photo.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        MediaProvider.rows.addAll(paths);
        return paths;
    }

    private static void idle() {
        // Runs every main-looper task that falls due within the next 50 ms of Robolectric's
        // virtual clock, short delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Intent nextStarted(Class<?> expected) {
        // Pops the oldest recorded start, so each call consumes one intent; null means nothing
        // further was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Main screen, storage granted, "collages" tapped: the picker the app opens. */
    private ActivityController<CollagesPickerActivity> openPicker() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records the started intent, so the picker is built from it by hand.
        main.findViewById(R.id.collages).performClick();
        ActivityController<CollagesPickerActivity> picker =
                Robolectric.buildActivity(CollagesPickerActivity.class, nextStarted(CollagesPickerActivity.class)).setup();
        // setup() does not report window focus, so it is sent before idling.
        picker.windowFocusChanged(true);
        idle();
        return picker;
    }

    /** Starts the gallery and waits for its media store scan to fill the grid. */
    private ActivityController<UserGalleryActivity> openGallery(Intent intent) throws Exception {
        ActivityController<UserGalleryActivity> gallery = Robolectric.buildActivity(UserGalleryActivity.class, intent).setup();
        RecyclerView grid = gallery.get().findViewById(R.id.gallery_rv);
        // Polls at most 500 times: each pass runs 50 ms of looper time and, while no adapter is
        // set, sleeps 5 ms of real time so a scan off the main thread can progress.
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            idle();
            if (grid.getAdapter() == null) Thread.sleep(5);
        }
        assertNotNull("gallery scan never finished", grid.getAdapter());
        // One more pass lets the grid lay out its cells after the adapter appears.
        idle();
        return gallery;
    }

    private static View cell(RecyclerView list, int position) {
        // Null for a position not yet bound or laid out, hence the assertion naming the position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no cell " + position, holder);
        return holder.itemView;
    }

    private static boolean lit(ViewGroup dots, int i) {
        // A dot is current only when its navigationCurrent child is VISIBLE; INVISIBLE or GONE
        // counts as not lit.
        return dots.getChildAt(i).findViewById(R.id.navigationCurrent).getVisibility() == View.VISIBLE;
    }

    /** A finger's tap at the middle of target, sent to the screen as the system sends it. */
    private static void tapOnScreen(View screen, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Window coordinates match the decor view's space; for example, a 100×80 cell at (20, 300)
        // is tapped at (70, 340).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Unlike performClick, these events pass through hit testing from the window down, so a
        // view lying over the target would take them; a down and an up 50 ms apart at one point
        // form a tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten evenly spaced moves 10 ms apart; on a 1000 px pager going from 900 to 100, each step
        // moves 80 px: 820, 740, and so on down to 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Two seconds of looper time let the pager finish settling on the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pickerShowsFivePagesOfTemplatesWithDotsThatFollowTapsAndSwipes() {
        CollagesPickerActivity picker = openPicker().get();
        RecyclerViewPager pager = picker.findViewById(R.id.collagePager);
        ViewGroup dots = picker.findViewById(R.id.indicatorContainer);
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(5, dots.getChildCount());
        assertTrue(lit(dots, 0));
        assertFalse(lit(dots, 1));

        // Tapping dot 3 moves the pager straight to page 3, and the light moves with it.
        dots.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentPosition());
        assertNotNull(pager.findViewHolderForAdapterPosition(3));
        assertTrue(lit(dots, 3));
        assertFalse(lit(dots, 0));

        // A right-to-left drag over 80% of the width advances exactly one page, from 3 to the last
        // page, 4.
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertEquals(4, pager.getCurrentPosition());
        assertTrue(lit(dots, 4));
        assertFalse(lit(dots, 3));

        // page 5, cell 2 is template 38, the gallery gets its zero-based position
        RecyclerView grid = cell(pager, 4).findViewById(R.id.collageGrid);
        cell(grid, 1).findViewById(R.id.imagePreview).performClick();
        assertEquals(37, nextStarted(UserGalleryActivity.class).getIntExtra("position", -1));
    }

    @Test
    public void galleryPicksTheTemplatesNumberOfPhotosAndOpensTheEditor() throws Exception {
        List<String> paths = photos(5);
        CollagesPickerActivity picker = openPicker().get();
        RecyclerViewPager pager = picker.findViewById(R.id.collagePager);
        // template 8 (page 1, cell 8) has three windows
        cell((RecyclerView) cell(pager, 0).findViewById(R.id.collageGrid), 7).findViewById(R.id.imagePreview).performClick();
        // The intent that the template tap started, with its position extra, opens the gallery.
        ActivityController<UserGalleryActivity> controller = openGallery(nextStarted(UserGalleryActivity.class));
        UserGalleryActivity gallery = controller.get();

        Bitmap preview = ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.templatePreView)).getDrawable()).getBitmap();
        assertTrue(preview.sameAs(BitmapFactory.decodeResource(gallery.getResources(), R.drawable.template8)));
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.tutorial), shadowOf(tutorial).getMessage().toString());

        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        Button ok = gallery.findViewById(R.id.okButton);
        assertEquals(5, grid.getAdapter().getItemCount());
        // The counter reads picked / needed; this template needs three.
        assertEquals("0 / 3", ok.getText().toString());
        // the native ad has replaced the banner; the grid stays above it and takes a finger's tap
        View nativeAd = gallery.findViewById(R.id.relativeNativeSmall);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.adView).getVisibility());
        // The grid's bottom edge may touch the ad's top but not pass it, so the two never overlap.
        assertTrue(grid.getBottom() <= nativeAd.getTop());
        // Sent through the window rather than by performClick, so this pick counts only if hit
        // testing reaches cell 1 and not the ad.
        tapOnScreen(gallery.getWindow().getDecorView(), cell(grid, 1));
        assertEquals("1 / 3", ok.getText().toString());
        // Picking cells 0 and 2 reaches three of three, and the counter then shows the next label
        // instead of a count.
        for (int i : new int[]{0, 2}) {
            cell(grid, i).findViewById(R.id.imagePreview).performClick();
            idle();
        }
        assertEquals(gallery.getString(R.string.next_text), ok.getText().toString());
        assertEquals(View.VISIBLE, cell(grid, 2).findViewById(R.id.checked).getVisibility());

        // A fourth pick over the limit is refused with a dialog whose message puts the needed
        // count, 3, between two strings.
        cell(grid, 3).findViewById(R.id.imagePreview).performClick();
        idle();
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.msgSlectGallery) + " 3 " + gallery.getString(R.string.msgSlectGallery1),
                shadowOf(limit).getMessage().toString());
        assertEquals(View.INVISIBLE, cell(grid, 3).findViewById(R.id.checked).getVisibility());

        // a second tap on a picked photo gives it back
        cell(grid, 0).findViewById(R.id.imagePreview).performClick();
        idle();
        assertEquals("2 / 3", ok.getText().toString());
        cell(grid, 4).findViewById(R.id.imagePreview).performClick();
        idle();
        ok.performClick();
        Intent editor = nextStarted(CollageEditorActivity.class);
        // Cells 1, 2 and 4 are passed on; this order matches both the grid order and the order of
        // the remaining picks, so the test does not tell the two apart.
        assertArrayEquals(new String[]{paths.get(1), paths.get(2), paths.get(4)}, editor.getStringArrayExtra("all_path"));

        // the editor exits: the gallery comes back with nothing picked
        controller.pause().stop();
        UserGalleryActivity.CLEAR_ALL = true;
        controller.restart().start().resume();
        idle();
        assertEquals("0 / 3", ok.getText().toString());
        assertFalse(UserGalleryActivity.CLEAR_ALL);
        for (int i = 0; i < 5; i++) {
            assertEquals(View.INVISIBLE, cell(grid, i).findViewById(R.id.checked).getVisibility());
        }
        // With nothing picked, OK starts no activity.
        ok.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyMediaStoreShowsNoticeAndClosesGalleryOnDismiss() throws Exception {
        // No photos were written, so the scan finds nothing; openGallery still waits for an
        // adapter, so one is set even for an empty result.
        UserGalleryActivity gallery = openGallery(new Intent(app, UserGalleryActivity.class).putExtra("position", 0)).get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.galleryEmpty), shadowOf(notice).getMessage().toString());
        assertTrue(notice.isShowing());
        assertFalse(gallery.isFinishing());
        // The gallery is not finishing until the notice's positive button is clicked.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tutorialShowsOnFirstVisitOnly() throws Exception {
        // One photo keeps the grid non-empty, so no empty-store notice competes with the tutorial.
        photos(1);
        openGallery(new Intent(app, UserGalleryActivity.class).putExtra("position", 0));
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        // A second visit, to another template, shows no new dialog: the latest is still the first
        // and only one shown in this test.
        openGallery(new Intent(app, UserGalleryActivity.class).putExtra("position", 1));
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
