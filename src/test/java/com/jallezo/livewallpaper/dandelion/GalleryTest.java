/*
 * Drives the gallery screens under Robolectric against a local ImageServer and checks what they
 * show and which activity each click starts. The helpers open an activity through its lifecycle,
 * click every grid cell in order and collect the intents those clicks started, then reduce them to
 * the "image_id" extras of WPFullImageActivity launches. Before each test startServer points
 * AppData at a fresh server and moves the main looper's clock forward; afterwards stopServer
 * closes it. Tests that rewrite AppData.wallpapers or the stored favorites do so before opening
 * the activity that reads them.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A new server for each test; its request log lets tests check which image paths the
     * activities fetched.
     */
    private ImageServer server;

    @Before
    public void startServer() throws Exception {
        // Creating the server rewrites AppData.imageBaseUrl, so it has to happen before any
        // activity is opened.
        server = new ImageServer();
        // The clock starts near zero, inside the first click's safe interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void stopServer() {
        server.close();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity from create through resume and makes it visible, which the
        // tests need so the grid's view holders are already in place.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent category(String id) {
        // Only the id varies between tests; the title resource and last argument are fixed. Per
        // the tests, "lwp" opens the category list and other ids open that category's wallpapers.
        return CategoryActivity.createIntent(RuntimeEnvironment.getApplication(), new DataClass.Category(id, R.string.app_name, 0));
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    /** Clicks each cell of the grid and returns what each click started. */
    private static List<Intent> clickAll(Activity activity) {
        List<Intent> started = new ArrayList<>();
        RecyclerView grid = grid(activity);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so this
        // loop relies on every cell of the grid being bound.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity pops the oldest recorded start, so the list gets one entry
            // per click, or null for a click that started nothing.
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    private static List<String> imageIds(List<Intent> started) {
        List<String> ids = new ArrayList<>();
        for (Intent intent : started) {
            // Every click must have opened the full-image screen before its id is taken.
            assertEquals(WPFullImageActivity.class.getName(), intent.getComponent().getClassName());
            ids.add(intent.getStringExtra("image_id"));
        }
        return ids;
    }

    private static DataClass.WP wp(String id, String category) {
        DataClass.WP wp = new DataClass.WP();
        wp.id = id;
        // The category value is a comma-separated list of category ids, as the matching test below
        // shows.
        wp.category = category;
        return wp;
    }

    @Test
    public void categoryListShowsEveryCategoryAndOpensIt() {
        CategoryActivity activity = open(CategoryActivity.class, category("lwp"));
        assertEquals("Dandelion", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(AppData.categories.size(), grid(activity).getAdapter().getItemCount());
        // The second cell, position 1, is expected to be the Sky category.
        assertEquals("Sky", ((TextView) grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.title)).getText());

        List<Intent> started = clickAll(activity);
        for (int i = 0; i < started.size(); i++) {
            assertEquals(CategoryActivity.class.getName(), started.get(i).getComponent().getClassName());
            // Cell i must reopen CategoryActivity with the id at index i of AppData.categories, so
            // the grid keeps the list's order.
            assertEquals(AppData.categories.get(i).id, started.get(i).getStringExtra("category_id"));
        }
    }

    @Test
    public void categoryShowsItsWallpapersWithTheirThumbnails() throws Exception {
        CategoryActivity activity = open(CategoryActivity.class, category("sky"));
        // Compared as sets, so the order of the wallpapers in this category is not checked.
        assertEquals(new HashSet<>(Arrays.asList("102", "103", "105")), new HashSet<>(imageIds(clickAll(activity))));
        ImageView cell = (ImageView) grid(activity).findViewHolderForAdapterPosition(0).itemView;
        // Thumbnails load off the main thread; waitFor pumps the main looper until the drawable is
        // set.
        ImageServer.waitFor(() -> cell.getDrawable() != null);
        assertTrue(server.requests.get(0).startsWith("/thumbnail/"));
    }

    @Test
    public void categoryMatchesWholeIdsOnlyAndAddsEachWallpaperOnce() {
        // Traced with "sky": "a" matches; "b" holds only "skyline"; "c" lists sky twice; "d" has "
        // sky" with a space, which is not a whole match; "e" matches. So a, c and e are expected,
        // and the size check of 3 catches "c" being added twice.
        AppData.wallpapers = new ArrayList<>(Arrays.asList(wp("a", "sky"), wp("b", "skyline,field"), wp("c", "sky,sky"),
                wp("d", "field, sky"), wp("e", "field,sky")));
        List<String> ids = imageIds(clickAll(open(CategoryActivity.class, category("sky"))));
        assertEquals(new HashSet<>(Arrays.asList("a", "c", "e")), new HashSet<>(ids));
        assertEquals(3, ids.size());
    }

    @Test
    public void favoritesShowNewestFirstWithoutUnknownIds() {
        // Stored order is 103, 999, 101; the screen must show them reversed and without 999, which
        // matches no wallpaper here.
        new FavorStore(RuntimeEnvironment.getApplication()).putList("favor_key", new ArrayList<>(Arrays.asList("103", "999", "101")));
        FavorActivity activity = open(FavorActivity.class, null);
        assertEquals("Favorites", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList("101", "103"), imageIds(clickAll(activity)));
    }

    @Test
    public void dailyNewShowsTheFirstWallpaperAndOpensItOnOk() throws Exception {
        DailyNewActivity activity = open(DailyNewActivity.class, null);
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        ImageServer.waitFor(() -> image.getDrawable() != null);
        // Exactly one request, the thumbnail of wallpaper 101, the first wallpaper.
        assertEquals(Arrays.asList("/thumbnail/101.jpg"), server.requests);

        activity.findViewById(R.id.ok_btn).performClick();
        assertEquals(Arrays.asList("101"), imageIds(Arrays.asList(shadowOf(activity).getNextStartedActivity())));
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first is already finishing; Cancel must finish
        // it without starting anything.
        DailyNewActivity cancelled = open(DailyNewActivity.class, null);
        cancelled.findViewById(R.id.cancel_btn).performClick();
        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aSecondClickWithinTheSafeIntervalIsDropped() {
        CategoryActivity activity = open(CategoryActivity.class, category("lwp"));
        RecyclerView.ViewHolder cell = grid(activity).findViewHolderForAdapterPosition(0);
        // Both clicks happen at the same clock time, so only the first may start an activity.
        cell.itemView.performClick();
        cell.itemView.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After one more second a click goes through again, so the safe interval is no longer than
        // one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell.itemView.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }
}
