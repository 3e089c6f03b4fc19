package com.jallezo.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one interstitial: created once by init, loaded by the screens that may show it, and
 * shown before an action, which then runs from the listener when the ad closes or can't show.
 */
public class AdManager {

    public interface Listener {
        void onDismissed();

        void onFailed();
    }

    private static AdManager instance;

    private final InterstitialAd interstitialAd;
    private Listener listener;

    private AdManager(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (listener != null) listener.onDismissed();
            }
        });
    }

    public static void init(Context context) {
        if (instance == null) instance = new AdManager(context.getApplicationContext());
    }

    public static AdManager getInstance() {
        return instance;
    }

    /** Shows the interstitial when one is loaded; no listener runs. */
    public static void showAdActivity(Activity activity) {
        if (instance.interstitialAd.isLoaded()) instance.interstitialAd.show();
    }

    public void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the interstitial when one is loaded; otherwise the listener's onFailed runs at once.
     */
    public void show() {
        if (interstitialAd.isLoaded()) interstitialAd.show();
        else if (listener != null) listener.onFailed();
    }
}
