package com.jallezo.livewallpaper.dandelion;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallezo.ads.AdManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The gallery's data, loaded when the app starts: the wallpapers listed in res/raw/wallpapers.json,
 * the categories they are sorted into, and where the image server is.
 */
public class AppData extends Application {

    /** The image server: "<id>.jpg" and "thumbnail/<id>.jpg" for each wallpaper. */
    public static String imageBaseUrl;
    /** When false, the full-image screen shows and saves the thumbnail instead. */
    public static boolean useFullImage = true;
    public static ArrayList<DataClass.Category> categories;
    public static ArrayList<DataClass.WP> wallpapers;

    @Override
    public void onCreate() {
        super.onCreate();
        imageBaseUrl = getString(R.string.image_base_url);
        categories = new ArrayList<>();
        categories.add(new DataClass.Category("flower", R.string.category_flower, R.drawable.category_flower));
        categories.add(new DataClass.Category("sky", R.string.category_sky, R.drawable.category_sky));
        categories.add(new DataClass.Category("field", R.string.category_field, R.drawable.category_field));
        wallpapers = new Gson().fromJson(
                new InputStreamReader(getResources().openRawResource(R.raw.wallpapers), StandardCharsets.UTF_8),
                new TypeToken<ArrayList<DataClass.WP>>() {}.getType());
        // Every screen may show the interstitial, including those opened directly.
        AdManager.init(this);
    }
}
