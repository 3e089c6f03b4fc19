/*
 * Robolectric tests that drive the settings activity through its preferences. They check the
 * intents it starts, the values it stores in the "settings" preferences and the views it shows,
 * plus one test for AdScreen. open builds the activity, runs it through setup and drains the main
 * looper. click and change call a preference's own listeners directly instead of going through the
 * list view. MediaProvider, registered under the "media" authority, answers the lookup the
 * activity makes on the image picker's result.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.jallezo.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DandelionSettingsTest {

    /**
     * Every key the activity must find. "settings" is the screen's root, which the list count
     * below leaves out, so 4 + 19 - 1 + 3 gives 25 rows.
     */
    private static final String[] KEYS = {"settings", "water", "auto", "sound", "dragging", "sound_type", "light",
            "particle", "particle_type", "quantity", "size", "speed", "rotation", "touch", "parallax",
            "custom", "load_custom", "share_app", "facebook"};

    /**
     * The same preferences file the activity and the wallpaper engine use, read here to check what
     * the activity stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("settings", 0);

    /**
     * setup runs create, start and resume. Idling the main looper then runs work the activity
     * posted meanwhile, so assertions see its settled state.
     */
    private static DandelionSettings open() {
        DandelionSettings activity = Robolectric.buildActivity(DandelionSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(DandelionSettings activity, String key) {
        Preference preference = activity.findPreference(key);
        // Calls the click listener directly, so nothing about the preference itself changes unless
        // the listener does it.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static void change(DandelionSettings activity, String key) {
        Preference preference = activity.findPreference(key);
        // Hands false as the new value to the listener only; the preference does not store it,
        // because that happens only when the preference dispatches the change itself.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, false);
    }

    @Test
    public void launcherShowsEverySettingsItem() {
        DandelionSettings activity = open();
        for (String key : KEYS) assertNotNull(key, activity.findPreference(key));
        // 4 categories, 19 keyed items less the root, and the 3 promotion rows.
        assertEquals(4 + KEYS.length - 1 + 3, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void switchesEnableTheirItemsAtOnceAndOnReopening() {
        // On fresh preferences auto starts disabled, quantity enabled and load_custom disabled.
        // Checking water, unchecking particle and checking custom flips light, parallax and
        // load_custom at once.
        DandelionSettings activity = open();
        assertFalse(activity.findPreference("auto").isEnabled());
        assertTrue(activity.findPreference("quantity").isEnabled());
        assertFalse(activity.findPreference("load_custom").isEnabled());

        ((CheckBoxPreference) activity.findPreference("water")).setChecked(true);
        ((CheckBoxPreference) activity.findPreference("particle")).setChecked(false);
        ((CheckBoxPreference) activity.findPreference("custom")).setChecked(true);
        assertTrue(activity.findPreference("light").isEnabled());
        assertFalse(activity.findPreference("parallax").isEnabled());
        assertTrue(activity.findPreference("load_custom").isEnabled());

        // A new activity reads the checks the first one stored, so the enabled states must be set
        // up on start as well as in the change listeners.
        activity = open();
        assertTrue(activity.findPreference("sound_type").isEnabled());
        assertFalse(activity.findPreference("particle_type").isEnabled());
        assertTrue(activity.findPreference("load_custom").isEnabled());
    }

    @Test
    public void shareAppOffersTheStoreLinkAsText() {
        DandelionSettings activity = open();
        click(activity, "share_app");
        // The chooser wraps the real share intent in EXTRA_INTENT, so the type and the text are
        // read from that inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.jallezo.livewallpaper.dandelion",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookOpensTheAppPageWhenInstalledElseTheBrowserPage() {
        DandelionSettings activity = open();
        click(activity, "facebook");
        assertEquals("https://www.facebook.com/exampledev", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // installPackage makes the social app's package visible to the package manager; the same
        // click then opens a different form of the page URL.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        click(activity, "facebook");
        assertEquals("https://www.facebook.com/n/?exampledev", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The media store as the picker's result is read: one row with the file's path and orientation. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; pick sets it before
         * each result it delivers.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Answers by the first requested column: DATA gets the path set by pick, any other
            // column gets 90, which the test expects stored as custom_orientation.
            cursor.addRow(new Object[]{projection[0].equals(MediaStore.Images.Media.DATA) ? path : 90});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pick(DandelionSettings activity, String path) {
        MediaProvider.path = path;
        // Delivers RESULT_OK for the ACTION_PICK intent the activity started, carrying a content
        // URI whose "media" authority routes the lookup to MediaProvider.
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    @Test
    public void loadCustomAsksForStorageThenCopiesThePickedImage() throws Exception {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        DandelionSettings activity = open();
        click(activity, "load_custom");
        // Without the storage grant the first click only requests it, and the requested code is
        // checked along with the permission activity it starts.
        assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the same click starts the picker for a result with request code 1, the
        // code pick's receiveResult answers.
        click(activity, "load_custom");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        pick(activity, picked.getPath());
        // The picked three bytes are copied to Dandelion/livewallpaper.jpg. load_custom holds the
        // copy's file URI, load_custom2 the original's, and custom_orientation the 90 from the
        // provider.
        File copy = new File(Environment.getExternalStorageDirectory(), "Dandelion/livewallpaper.jpg");
        assertEquals(3, copy.length());
        assertEquals(Uri.fromFile(copy).toString(), settings.getString("load_custom", null));
        assertEquals(Uri.fromFile(picked).toString(), settings.getString("load_custom2", null));
        assertEquals(90, settings.getInt("custom_orientation", 0));

        // A path that can't be read is saved as it is.
        pick(activity, "/nowhere/missing.jpg");
        assertEquals("file:///nowhere/missing.jpg", settings.getString("load_custom", null));
    }

    @Test
    public void bannerHidesOnNoAdAndOffline() {
        assertEquals(View.GONE, open().findViewById(R.id.adView).getVisibility());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, open().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void everyOtherOpeningPreparesTheInterstitialThatAChangeWaitsFor() {
        DandelionSettings first = open();
        // ad_show counts openings across activities. The first opening stores 1 and prepares no
        // interstitial, so a change shows no dialog. The second stores 2 and prepares one, and a
        // change then shows a spinner.
        assertEquals(1, settings.getInt("ad_show", 0));
        assertNull(first.interstitialAd);
        change(first, "sound");
        assertNull(ShadowDialog.getLatestDialog());

        DandelionSettings second = open();
        assertEquals(2, settings.getInt("ad_show", 0));
        assertNotNull(second.interstitialAd);
        change(second, "sound");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The spinner is still up after 3 s of looper time and gone by 4 s, and the activity keeps
        // running after it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(spinner.isShowing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void promotionRowsOpenTheirStoreLinks() {
        DandelionSettings activity = open();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int rows = list.getAdapter().getCount();
        // The last three list rows are the promotion rows, in this order, and each click must
        // start a view intent for its link.
        String[] links = {"market://details?id=com.jallezo.livewallpaper.feather2", "market://details?id=com.jallezo.livewallpaper.drop",
                "https://play.google.com/store/apps/details?id=com.jallezo.game.christmasflip"};
        for (int i = 0; i < 3; i++) {
            Preference row = (Preference) list.getAdapter().getItem(rows - 3 + i);
            assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
            assertEquals(links[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        Preference christmasflip = (Preference) list.getAdapter().getItem(rows - 1);
        assertEquals("Christmas Flip", christmasflip.getTitle());
        assertNotNull(christmasflip.getIcon());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // matches, so PreferenceAd's catch makes the click return false.
        shadowOf(app).checkActivities(true);
        assertFalse(christmasflip.getOnPreferenceClickListener().onPreferenceClick(christmasflip));
    }

    @Test
    public void adScreenInitialisesTheAdsAndFinishes() {
        Activity activity = Robolectric.buildActivity(AdScreen.class).setup().get();
        // Setting up AdScreen alone is enough for AdManager.getInstance to return an instance, and
        // the screen finishes itself at once.
        assertNotNull(AdManager.getInstance());
        assertTrue(activity.isFinishing());
    }
}
