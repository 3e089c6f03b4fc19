/*
 * A settings entry that draws its own layout and, when tapped, opens a market: URI in whatever
 * activity handles it. The constructors make the entry its own click listener, so onCreateView
 * supplies the row's look and onPreferenceClick launches the view intent.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PreferenceAd extends Preference implements Preference.OnPreferenceClickListener {
	
	private String marketUrl = "market://details?id=com.jallezo.livewallpaper.feather2";
	public PreferenceAd(Context context) {
		this(context, null);
	}

	public PreferenceAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering itself here sends every tap on this entry to onPreferenceClick below.
		setOnPreferenceClickListener(this);
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) {
		 LayoutInflater li = (LayoutInflater) getContext().getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
		 
	     // Inflated without a parent, so the layout's root layout parameters are not applied
	     // against the preference list.
	     View v = li.inflate(R.layout.preference_ad, null);
		 return v;
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
        boolean success = false;
        try {
        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl) );
	    	   getContext().startActivity(i);
		   success = true;            
	    } catch (ActivityNotFoundException e) {   	 
	    	
	    } 
		// If no installed activity can handle the URI, startActivity throws, success stays false
		// and the click is reported as not handled.
		return success;
	}

}
