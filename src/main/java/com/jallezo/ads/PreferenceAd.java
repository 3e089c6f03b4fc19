package com.jallezo.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings row that promotes another app: each subclass gives its store link, title and icon in
 * setInfo, and a click opens the link.
 */
public abstract class PreferenceAd extends Preference implements Preference.OnPreferenceClickListener {

    protected String url;
    protected String name;
    protected Drawable image;

    public PreferenceAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInfo(context);
        setTitle(name);
        setIcon(image);
        setOnPreferenceClickListener(this);
    }

    protected abstract void setInfo(Context context);

    /** Returns false when no installed app can open the link. */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
