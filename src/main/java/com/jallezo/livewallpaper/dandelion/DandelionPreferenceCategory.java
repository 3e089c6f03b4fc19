/*
 * Preference category header whose title text is drawn gray. onCreateView builds the standard view
 * and recolours its title. Only the XML inflation constructor is provided.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DandelionPreferenceCategory extends PreferenceCategory {

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        TextView tv = (TextView) view.findViewById(android.R.id.title);
        tv.setTextColor(Color.GRAY);
        return view;
    }

    public DandelionPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
