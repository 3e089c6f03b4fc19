/*
 * Robolectric tests for the full-image screen, run against an ImageServer started before and
 * closed after each test. The server's requests list records paths such as /thumbnail/102.jpg.
 * open builds the screen for a wallpaper that has only an id, and openWithStorage grants write
 * storage first. Images load and files save asynchronously, so the tests poll with
 * ImageServer.waitFor until the progress view hides, a toast appears or an activity starts.
 * FavorStore reads the same preferences the screen writes, and saved files land in the Dandelion
 * folder on external storage.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FavorStore store = new FavorStore(app);
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Dandelion");
    private ImageServer server;

    @Before
    public void startServer() throws Exception {
        server = new ImageServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static WPFullImageActivity open(String id) {
        DataClass.WP wp = new DataClass.WP();
        wp.id = id;
        return Robolectric.buildActivity(WPFullImageActivity.class, WPFullImageActivity.createIntent(RuntimeEnvironment.getApplication(), wp)).setup().get();
    }

    /** The colour of the placeholder's shape, above any word on it. */
    private static int shapeColour(Drawable drawable) {
        // Reads the pixel at half width and one eighth height, e.g. (24, 6) for a 48x48 drawable.
        // Only a BitmapDrawable passes the cast.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 8);
    }

    private static void waitForProgressToHide(Activity activity) throws Exception {
        ImageServer.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private static Intent waitForStart(Activity activity) throws Exception {
        // Peeks first so the started intent stays queued until the wait succeeds, then takes it
        // off the queue.
        ImageServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private WPFullImageActivity openWithStorage(String id) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(id);
    }

    @Test
    public void loadsThumbnailThenFullImageAndMovesTheIdToTheEndOfHistory() throws Exception {
        // History starts as 102 then 101. Opening 102 must move it to the end instead of adding a
        // second entry, giving 101, 102.
        store.putList("history_key", new ArrayList<>(Arrays.asList("102", "101")));
        WPFullImageActivity activity = open("102");
        waitForProgressToHide(activity);
        // Both requests must have reached the server: the thumbnail through its own path and then
        // the full image.
        assertTrue(server.requests.containsAll(Arrays.asList("/thumbnail/102.jpg", "/102.jpg")));
        ImageServer.waitFor(() -> store.getList("history_key").equals(Arrays.asList("101", "102")));
        assertTrue(((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void aFailedLoadShowsTheErrorImageAndRecordsNothing() throws Exception {
        WPFullImageActivity activity = open("404");
        waitForProgressToHide(activity);
        // An id the server cannot serve leaves the error drawable in place, compared by its shape
        // colour. History stays empty, since only a loaded image is recorded.
        assertEquals(0xFF8E2430, shapeColour(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()));
        assertTrue(store.getList("history_key").isEmpty());
    }

    @Test
    public void starTogglesTheFavoriteAndItsIcon() {
        ImageView star = (ImageView) open("103").findViewById(R.id.btn_star);
        int unstarred = shapeColour(star.getDrawable());
        // Each click flips the id's membership in favor_key and swaps the star's drawable; the
        // second click restores both.
        star.performClick();
        assertEquals(Arrays.asList("103"), store.getList("favor_key"));
        assertEquals(0xFFFFC107, shapeColour(star.getDrawable()));
        star.performClick();
        assertTrue(store.getList("favor_key").isEmpty());
        assertEquals(unstarred, shapeColour(star.getDrawable()));
    }

    @Test
    public void downloadShareAndSetWallpaperSaveTheImage() throws Exception {
        WPFullImageActivity activity = openWithStorage("101");
        activity.findViewById(R.id.btn_download).performClick();
        // The spinner is a window of the activity: a device refuses one without its token.
        assertEquals(activity.getWindow().getAttributes().token, ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
        ImageServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Downloads are named as eight digits, an underscore and more digits, so the file is found
        // by pattern instead of by exact name.
        String[] saved = folder.list((dir, name) -> name.matches("\\d{8}_\\d+\\.jpg"));
        assertEquals(1, saved.length);
        assertEquals("Image downloaded: " + new File(folder, saved[0]).getPath(), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_share).performClick();
        // Sharing saves share.jpg with the same length as stubs/images/101.jpg and puts an
        // ACTION_SEND carrying its file URI inside a chooser.
        Intent share = waitForStart(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File shared = new File(folder, "share.jpg");
        assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(new File("stubs/images/101.jpg").length(), shared.length());

        activity.findViewById(R.id.btn_image).performClick();
        // Set as wallpaper saves wallpaper.jpg and puts its file URI into an ACTION_ATTACH_DATA
        // intent inside a chooser.
        Intent attach = waitForStart(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(new File(folder, "wallpaper.jpg")), attach.getData());

        // The host's result removes the saved copy again.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        // After that result the file is gone, and its path has been passed to the media scanner.
        assertFalse(new File(folder, "wallpaper.jpg").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "wallpaper.jpg").getPath()));
    }

    @Test
    public void aFailedFetchSaysSo() throws Exception {
        openWithStorage("404").findViewById(R.id.btn_download).performClick();
        ImageServer.waitFor(() -> "Error loading...".equals(ShadowToast.getTextOfLatestToast()));
        // A failed fetch leaves no Dandelion folder at all, so the folder is only created once the
        // image has arrived.
        assertFalse(folder.exists());
    }

    @Test
    public void liveWallpaperSavesTheImageAsCustomAndOpensThePreview() throws Exception {
        WPFullImageActivity activity = openWithStorage("104");
        activity.findViewById(R.id.btn_dandelion).performClick();
        Intent preview = waitForStart(activity);
        // The live wallpaper button saves livewallpaper.jpg, turns custom on with that file's URI
        // in load_custom, which are the keys the engine reads, and opens the live wallpaper
        // preview for Dandelion.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, Dandelion.class), preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        assertTrue(settings.getBoolean("custom", false));
        assertEquals(Uri.fromFile(new File(folder, "livewallpaper.jpg")).toString(), settings.getString("load_custom", null));
        assertTrue(new File(folder, "livewallpaper.jpg").exists());
    }

    @Test
    public void withoutStorageAButtonAsksAndAGrantRunsItsAction() throws Exception {
        WPFullImageActivity activity = open("105");
        activity.findViewById(R.id.btn_share).performClick();
        // Without the grant the click only asks for storage. A denial starts nothing beyond the
        // permission request itself, and a later grant for the same code runs the share that
        // asked.
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).getNextStartedActivity(); // the permission request
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The grant for the same code resumes the share, so share.jpg is written and the chooser
        // starts.
        activity.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, waitForStart(activity).getAction());
        assertTrue(new File(folder, "share.jpg").exists());
    }
}
