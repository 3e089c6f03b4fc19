package com.jallezo.livewallpaper.dandelion;

import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DandelionPreferenceCategory extends PreferenceCategory {

    @Override
    protected View onCreateView(ViewGroup parent) {
        TextView tv = (TextView) parent.findViewById(android.R.id.title);
        tv.setTextColor(Color.GRAY);
        return parent;
    }

    protected DandelionPreferenceCategory() {
        super(null);
    }
}
