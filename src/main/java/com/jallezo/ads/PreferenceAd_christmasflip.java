/*
 * Gives a PreferenceAd subclass fixed details for one game ad: a store page address, a localized
 * title and an image.
 */
package com.jallezo.ads;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceAd_christmasflip extends PreferenceAd {

    public PreferenceAd_christmasflip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setInfo(final Context context) {
        // Assigns inherited fields; the title and image are read through the passed context's
        // resources.
        url = "https://play.google.com/store/apps/details?id=com.jallezo.game.christmasflip";
        name = context.getString(R.string.christmasflip);
        image = context.getResources().getDrawable(R.drawable.game_christmasflip);
    }

}
