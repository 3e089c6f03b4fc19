/*
 * Shows the user's favorite wallpapers in a grid. The id list stored under "favor_key" is read
 * through FavorStore, and each id is matched to its WP record in AppData.wallpapers. The result
 * goes to a FavorAdapter in a RecyclerView whose column count comes from the screen width. The
 * activity also starts the shared AdManager and loads a banner that is hidden when offline or when
 * loading fails.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jallezo.ads.AdManager;

import java.util.ArrayList;

public class FavorActivity extends AppCompatActivity {

    private FavorStore favorStore;
    private GridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor);
        favorStore = new FavorStore(getApplicationContext());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favor_label));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final int margin = getResources().getDimensionPixelOffset(R.dimen.grid_margin);
        final int itemWidth = getResources().getDimensionPixelOffset(R.dimen.image_width);

        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Columns are screen width divided by item width plus a margin on each side, using integer
        // division. Example: 1080 px width, 300 px items and 10 px margin give 1080 / 320 = 3
        // columns.
        final int spanCount = screenWidth/(itemWidth + margin * 2);
        layoutManager = new GridLayoutManager(this, spanCount);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets the same margin on all four sides, which matches the two margins
                // per column in the span calculation.
                outRect.set(margin, margin, margin, margin);
            }
        });

        // Favorites are listed newest first
        ArrayList<String> favors = favorStore.getList("favor_key");
        ArrayList<DataClass.WP> wallpapers = new ArrayList<>();
        // Walking from the last stored id reverses the stored order, so [a, b, c] is shown as c,
        // b, a. The inner loop stops at the first match, and ids with no matching wallpaper are
        // skipped.
        for(int i = favors.size()-1; i >= 0; i--) {
            for(int j = 0; j < AppData.wallpapers.size(); j++) {
                if (AppData.wallpapers.get(j).id.equals(favors.get(i))) {
                    wallpapers.add(AppData.wallpapers.get(j));
                    break;
                }
            }
        }

        FavorAdapter favorAdapter = new FavorAdapter(wallpapers);
        recyclerView.setAdapter(favorAdapter);

        // The shared AdManager is set up with the application context before its instance is asked
        // to load an ad.
        AdManager.init(getApplicationContext());
        AdManager.getInstance().loadAd();

        try {
            final AdView adView = (AdView) this.findViewById(R.id.adView);
            // Hides the banner at once when offline; the listener hides it on a failed load and
            // shows it once an ad arrives.
            if (isOffline() && adView != null)
                adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (adView != null)
                        adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdRequest adRequest;

            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("9A4CB350421C263E9324FD70E2F3D79B")
                    .addTestDevice("CF3A5D255E7F27F57B91A2972D16FAFD")
                    .addTestDevice("90279CB35F25F1FCD85A1BD0B0940A35")
                    .addTestDevice("7CB2BA47733A0E8F1DF11E39CDB4BBB1")
                    .addTestDevice("634CEB72CDCCA8F42965749427CBA541")
                    .addTestDevice("359DC4FBD006F548AA3C6D91D8379FCA")
                    .build();

            adView.loadAd(adRequest);
        } catch (Exception e) {}
    }

    /**
     * True unless the active network is CONNECTED; any exception also counts as offline.
     */
    private boolean isOffline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                return false;
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
