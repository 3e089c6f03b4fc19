/*
 * Shows a grid for one category taken from the launching intent: the full category list when the
 * id is "lwp", otherwise a shuffled set of wallpapers tagged with that id. createIntent packs the
 * id and title resource, and onCreate unpacks them. onCreate then sizes the grid from the screen
 * width and sets the adapter. Finally it starts a banner ad whose visibility follows the network
 * state from isOffline and the result of the ad load.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallezo.ads.AdManager;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryActivity extends AppCompatActivity {

    private GridLayoutManager layoutManager;

    /**
     * Stores the id as a string and the title as a resource id int, matching the getStringExtra
     * and getIntExtra reads in onCreate.
     */
    public static Intent createIntent(Context context, DataClass.Category category) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("category_id", category.id);
        intent.putExtra("category_title", category.title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title extra is a string resource id, so it is resolved with getString before
        // display.
        toolbar.setTitle(getString(getIntent().getIntExtra("category_title", 0)));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each cell gets this margin on all four sides, so neighbouring cells are separated by
        // twice the margin.
        final int margin = getResources().getDimensionPixelOffset(R.dimen.grid_margin);
        int imageWidth = getResources().getDimensionPixelOffset(R.dimen.image_width);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Columns are fixed once from the full screen width: 1080 px wide with 300 px images and
        // 10 px margins gives 1080 / 320 = 3 spans.
        int spanCount = metrics.widthPixels / (imageWidth + (2 * margin));
        layoutManager = new GridLayoutManager(this, spanCount);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // Applies the same margin to every item, matching the 2 * margin allowance used when
        // counting spans.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(margin, margin, margin, margin);
            }
        });
        String id = getIntent().getStringExtra("category_id");
        // "lwp" stands for the category list itself, so this screen then lists categories instead
        // of wallpapers.
        if (id.equals("lwp")) {
            recyclerView.setAdapter(new CategoryAdapter(AppData.categories));
        } else {
            ArrayList<DataClass.WP> list = new ArrayList<>();
            for (int i = 0; i < AppData.wallpapers.size(); i++) {
                DataClass.WP wp = AppData.wallpapers.get(i);
                // A wallpaper's category field is a comma-separated list of ids: "3,7" matches
                // both id "3" and id "7".
                String[] ids = wp.category.split(",");
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j].equals(id)) {
                        list.add(wp);
                        // Stops after the first match so a wallpaper is added once even if its
                        // list repeats the id.
                        break;
                    }
                }
            }
            // The order is randomised each time the screen is created.
            Collections.shuffle(list);
            recyclerView.setAdapter(new FavorAdapter(list));
        }
        // Sets up the shared ad manager with the application context before asking it to load an
        // ad.
        AdManager.init(getApplicationContext());
        AdManager.getInstance().loadAd();
        try {
            final AdView view = (AdView) findViewById(R.id.adView);
            // With no connection the banner is hidden up front, but the listener below can still
            // change its visibility after a load attempt.
            if (isOffline()) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            // Banner visibility tracks the load outcome: hidden on failure, shown on success.
            view.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdLoaded() {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Requests from the listed test devices are served test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("9A4CB350421C263E9324FD70E2F3D79B")
                    .addTestDevice("CF3A5D255E7F27F57B91A2972D16FAFD")
                    .addTestDevice("90279CB35F25F1FCD85A1BD0B0940A35")
                    .addTestDevice("7CB2BA47733A0E8F1DF11E39CDB4BBB1")
                    .addTestDevice("634CEB72CDCCA8F42965749427CBA541")
                    .addTestDevice("359DC4FBD006F548AA3C6D91D8379FCA")
                    .build();
            view.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    private boolean isOffline() {
        // Defaults to offline, so a failure while querying connectivity counts as no network.
        boolean result = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Counts as online only when an active network exists and is CONNECTED; connecting or
            // disconnecting states count as offline.
            if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
