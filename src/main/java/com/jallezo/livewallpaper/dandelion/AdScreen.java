/*
 * On creation, initializes the ad manager with this activity, asks it to show its ad, then
 * finishes this activity at once.
 */
package com.jallezo.livewallpaper.dandelion;

import android.app.Activity;
import android.os.Bundle;

import com.jallezo.ads.AdManager;

public class AdScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAndShowAd();
		finish();
	}

	private void initAndShowAd() {
		AdManager.init(this);
		AdManager.showAdActivity(this);
	}
}
