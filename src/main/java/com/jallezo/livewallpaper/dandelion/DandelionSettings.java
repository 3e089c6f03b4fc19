/*
 * Settings screen for the live wallpaper, backed by the "settings" shared preferences file.
 * onCreate sets up click handlers for sharing, the social page and picking a custom image. It then
 * enables or disables dependent options from the "water", "particle" and "custom" switches, and
 * does so again whenever those keys change. Each preference change and each picked image goes
 * through requestExit, which may first show an interstitial ad; setupAds prepares that ad only on
 * every other opening, and adCheckTask polls for it while a spinner is shown. exitMode tells
 * finishIfExit whether to close the screen when the ad flow ends, and both calls shown here pass
 * Stay.
 */
package com.jallezo.livewallpaper.dandelion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DandelionSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set by requestExit and read by finishIfExit: Exit closes the activity once the ad flow ends,
	 * Stay keeps it open.
	 */
	enum ExitMode {
		Stay, Exit
	}

	/**
	 * Stays null unless setupAds ran with an odd ad_show count; requestExit treats null as no ad
	 * to show and goes straight to finishIfExit.
	 */
	InterstitialAd interstitialAd;
	/**
	 * Spinner shown while waiting for the interstitial; each dismiss is wrapped in try because the
	 * dialog may never have been created.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Created in requestExit only when polling starts, which is why onDestroy checks it for null
	 * before removing adCheckTask.
	 */
	Handler handler;

	ExitMode exitMode = ExitMode.Stay;
	/**
	 * Count of failed polls in adCheckTask; requestExit resets it to 0 each time it starts
	 * waiting.
	 */
	int retryCount = 0;
	/**
	 * Set once the interstitial is shown; after that requestExit skips the ad and calls
	 * finishIfExit directly.
	 */
	boolean adShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to run before any content is added, so it comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The XML preferences must be bound to the "settings" file before they are inflated; the
		// update methods read that same file through getSharedPreferences, so both see the same
		// values.
		getPreferenceManager().setSharedPreferencesName("settings");
		addPreferencesFromResource(R.xml.settings);

		// The custom layout holds the preference list and the adView that setupAds looks up, so it
		// must be set before setupAds runs.
		setContentView(R.layout.lwp_settings);

		// Registered so changes to the water, particle and custom switches re-run their update
		// methods; onDestroy removes it again.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");
		shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				String appName = getString(R.string.app_name);
				String strAppLink = "https://play.google.com/store/apps/details?id=com.jallezo.livewallpaper.dandelion";

				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, appName);
				i.putExtra(Intent.EXTRA_TEXT, strAppLink);
				// If no app can take the share, the exception is dropped and the click still
				// counts as handled.
				try {
					startActivity(Intent.createChooser(i, getString(R.string.share_app_title_label)));
				} catch (ActivityNotFoundException ex) {
				}

				return true;
			}
		});

		PreferenceScreen facebook = (PreferenceScreen) findPreference("facebook");
		facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Open the page in the Facebook app when it is installed, otherwise in the browser
				try {
					// getPackageInfo throws when the package is not installed, which sends control
					// to the browser fallback below.
					getPackageManager().getPackageInfo("com.facebook.katana", 0);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/n/?exampledev"));
					startActivity(intent);
				}

				catch (Exception e2) {
					// Fallback opens the plain page; if that also fails, the click is still
					// consumed.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampledev"));
						startActivity(intent);
					}

					catch (Exception e){}
				}
				
				return true;
			}
		});
		
		// Running the update methods once here makes the enabled states match the stored values
		// before any change event arrives.
		setupLoadCustom();
		updateCustomPrefs();
		updateWaterPrefs();
		updateParticlePrefs();

		PreferenceScreen screen = (PreferenceScreen) findPreference("settings");
		// Each leaf preference under the root screen gets preferenceChangeListener, so any change
		// to a setting starts the ad flow.
		ArrayList<Preference> allPrefs = collectPreferences(screen, new ArrayList<Preference>());
		for (final Preference p : allPrefs) {
			p.setOnPreferenceChangeListener(preferenceChangeListener);
		}

		setupAds();
	}
	
	@Override
	protected void onDestroy() {
		// Stops listening for preference changes and cancels a pending poll on the current
		// handler, so the activity can go away without adCheckTask being called later.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		if (handler != null)
			handler.removeCallbacks(adCheckTask);
		try { loadingDialog.dismiss(); } catch (Exception e){}
		super.onDestroy();
	}

	/**
	 * Depth-first walk that flattens categories and screens into their leaf preferences, adding to
	 * and returning the same list; the groups themselves are not added. For example, a screen
	 * holding one category with two checkboxes yields just those two checkboxes.
	 */
	private ArrayList<Preference> collectPreferences(Preference preference, ArrayList<Preference> collectedPrefs) {
		if (preference instanceof PreferenceCategory || preference instanceof PreferenceScreen) {
			PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
			for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
				collectPreferences(preferenceGroup.getPreference(i),collectedPrefs);
			}
		} else {
			collectedPrefs.add(preference);
		}

		return collectedPrefs;
	}

	/**
	 * Returning true lets each change be saved; before that it calls requestExit with Stay, which
	 * may show the interstitial.
	 */
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object o) {
			requestExit(ExitMode.Stay);
			return true;
		}
	};

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys other than the three switches are ignored; each update method re-reads its value
		// from the file rather than using the passed preferences.
		if (key.equals("water"))
			updateWaterPrefs();
		else if (key.equals("particle"))
			updateParticlePrefs();	
		else if (key.equals("custom"))
			updateCustomPrefs();
	}

	/**
	 * Enables the five water options only while "water" is on; with the default false they start
	 * disabled when the key was never saved.
	 */
	private void updateWaterPrefs() {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("water", false);

		CheckBoxPreference auto = (CheckBoxPreference) findPreference("auto");
		CheckBoxPreference sound = (CheckBoxPreference) findPreference("sound");
		CheckBoxPreference dragging = (CheckBoxPreference) findPreference("dragging");
		ListPreference sound_type = (ListPreference) findPreference("sound_type");
		CheckBoxPreference light = (CheckBoxPreference) findPreference("light");
		if (enabled) {
			auto.setEnabled(true);
			sound.setEnabled(true);
			dragging.setEnabled(true);
			sound_type.setEnabled(true);
			light.setEnabled(true);
		}

		else {
			auto.setEnabled(false);
			sound.setEnabled(false);
			dragging.setEnabled(false);
			sound_type.setEnabled(false);
			light.setEnabled(false);
		}
	}

	/**
	 * Same pattern for the seven particle options, but with a default of true, so they start
	 * enabled when "particle" was never saved.
	 */
	private void updateParticlePrefs() {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("particle", true);

		ListPreference particle_type = (ListPreference) findPreference("particle_type");
		ListPreference quantity = (ListPreference) findPreference("quantity");
		ListPreference size = (ListPreference) findPreference("size");
		ListPreference speed = (ListPreference) findPreference("speed");
		CheckBoxPreference rotation = (CheckBoxPreference) findPreference("rotation");
		CheckBoxPreference touch = (CheckBoxPreference) findPreference("touch");
		CheckBoxPreference parallax = (CheckBoxPreference) findPreference("parallax");

		if (enabled) {
			particle_type.setEnabled(true);
			quantity.setEnabled(true);
			size.setEnabled(true);
			speed.setEnabled(true);
			rotation.setEnabled(true);
			touch.setEnabled(true);
			parallax.setEnabled(true);
		}

		else {
			particle_type.setEnabled(false);
			quantity.setEnabled(false);
			size.setEnabled(false);
			speed.setEnabled(false);
			rotation.setEnabled(false);
			touch.setEnabled(false);
			parallax.setEnabled(false);
		}
	}
	
	/**
	 * The lint warning is suppressed for the API 23 permission calls, which run only behind the
	 * SDK check below.
	 */
	@SuppressLint("NewApi")
	private void setupLoadCustom() {
		PreferenceScreen loadCustom = (PreferenceScreen) findPreference("load_custom");
		loadCustom.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Runtime permissions exist only from API 23; older versions open the picker at
				// once. Without the grant, this click only asks for permission with request code
				// 1010 and does not open the picker.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permission = getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permission != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1010);
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 1 is the only one onActivityResult handles.
						startActivityForResult(intent, 1);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 1);
				}

				return true;
			}
		});
	}

	/**
	 * load_custom can be clicked only while "custom" is on, and it starts disabled when that key
	 * was never saved (default false).
	 */
	private void updateCustomPrefs() {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		boolean enabled = prefs.getBoolean("custom", false);

		PreferenceScreen loadCustom = (PreferenceScreen) findPreference("load_custom");

		if(enabled)
		{
			loadCustom.setEnabled(true);
		}
		else
		{
			loadCustom.setEnabled(false);
		}	
	}

	private Uri resolveMediaUri(Uri fileUri) {
		Pattern pattern = Pattern.compile("(content://media/.*\\d)");
		if (fileUri.getPath().contains("content")) {
			final Matcher matcher = pattern.matcher(fileUri.getPath());
			if (matcher.find())
				fileUri = Uri.parse(matcher.group(1));
			else
				throw new IllegalArgumentException("Cannot handle this URI");
		}
		return fileUri;
	}
	/**
	 * Looks up the file path in the media store's DATA column. A null or empty cursor, a failed
	 * match or a null column value all give "", and the cursor is closed in finally.
	 */
	private String getPathFromUri(Uri selectedImageUri) {
		Cursor cursor = null;
		try {
			Uri uri = resolveMediaUri(selectedImageUri);
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String	filePath = cursor.getString(column_index)==null?"": cursor.getString(column_index);
			return filePath;
		} catch (Exception e) {
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Copies the whole source into dst with one transferTo call, replacing dst's contents; both
	 * channels are closed in finally.
	 */
	private void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try {
	    	inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}

	/**
	 * Reads the orientation stored in the media store for the image; 0 when it cannot be read.
	 */
	private int getImageOrientation(Context context, Uri imageUri) {
		int rotationAngle = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(imageUri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
					null, null, null);
			// Only a result with exactly one row is used; no rows or several rows leave the angle
			// at 0.
			if (cursor.getCount() != 1) {
				return rotationAngle;
			}
			cursor.moveToFirst();
			rotationAngle = cursor.getInt(0);
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rotationAngle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored; only the image picker's request code 1 is handled.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 1: {
					Uri selectedImage = data.getData();

					// Google Photos wraps the media URI inside its own content URI
					try {
						String urlSelectedImage = data.getData().toString();
						if (urlSelectedImage.contains("com.google.android.apps.photos.contentprovider")){
							if (urlSelectedImage.contains("com.google.android.apps.photos.contentprovider"))
								urlSelectedImage = urlSelectedImage.split("/1/")[1];
							if (urlSelectedImage.contains("ORIGINAL"))
								urlSelectedImage = urlSelectedImage.split("/ORIGINAL/")[0];
							if (urlSelectedImage.contains("/ACTUAL"))
								urlSelectedImage = urlSelectedImage.replace("/ACTUAL","");
							selectedImage = Uri.parse(URLDecoder.decode(urlSelectedImage,"UTF-8"));
						}

					} catch (Exception e) {
						selectedImage = data.getData();
					}


					// Orientation is read from the resolved media URI before copying and saved as
					// custom_orientation.
					int orientation = getImageOrientation(this, selectedImage);


					Log.e("DandelionSettings", "imageFileUri: " + selectedImage.toString());

					// An empty path from getPathFromUri gives a File that does not exist, so the
					// copy block below fails over to its fallback.
					File src = new File(getPathFromUri(selectedImage));
					// load_custom2 always gets this source file URI, whether or not the copy
					// succeeds.
					Uri selectedImage2 = Uri.fromFile(src);

					Log.e("DandelionSettings", "imageFileUri2: " + selectedImage2.toString());

					Uri imageFileUri;


					// Copies the pick to livewallpaper.jpg in a "Dandelion" folder on external
					// storage and replaces any earlier copy. A failed check throws into the catch,
					// which then stores the source file URI instead.
					try {
						if (!src.exists())
							throw new IOException();
						if (!src.canRead())
							throw new IOException();

						File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Dandelion");
						root.mkdirs();
						File customImageFile = new File(root, "livewallpaper.jpg");

						if (customImageFile.exists())
							customImageFile.delete();

						customImageFile.createNewFile();
						copyFile(src, customImageFile);

						if (!customImageFile.exists())
							throw new IOException();
						if (!customImageFile.canRead())
							throw new IOException();

						// Asks the media scanner to index the copy; the callback only logs the
						// result.
						MediaScannerConnection.scanFile(this, new String[] { customImageFile.toString() }, null,
								new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {									
									Log.i("ExternalStorage", "Scanned " + path + ":");
									Log.i("ExternalStorage", "-> uri=" + uri);
								}
							}
						);

						imageFileUri = Uri.fromFile(customImageFile);
						Log.e("DandelionSettings", "Save custom imageView to: " + imageFileUri.toString());
					}
					catch (Exception ex)
					{
						/// save as it was
						imageFileUri = Uri.fromFile(src);
						Log.e("DandelionSettings", "Error, save custom imageView to: " + imageFileUri.toString());
					}

					SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// Committing an empty value first means the second commit always changes
					// load_custom, so change listeners fire even when the same path is saved
					// again.
					editor.putString("load_custom", "");
					editor.commit();
					editor.putString("load_custom", imageFileUri.toString());
					editor.putString("load_custom2", selectedImage2.toString());
					editor.putInt("custom_orientation", orientation);
					editor.commit();

					// Picking an image also starts the ad flow, with Stay.
					requestExit(ExitMode.Stay);
				}		
				break;
			}
		}
	}
	
	/**
	 * Reads the ad_show counter, sets up a banner, and loads an interstitial only when the counter
	 * is odd, then saves the counter plus one. Example: first opening reads 0, loads no
	 * interstitial and saves 1; the second reads 1, loads one and saves 2.
	 */
	private void setupAds() {
		final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		final int adShow = prefs.getInt("ad_show", 0);
		
		try {
			final AdView adView = (AdView) this.findViewById(R.id.adView);
			// Hides the banner at once when offline; the listener also hides it on a failed load
			// and shows it on success.
			if (isOffline() && adView != null) {
				adView.setVisibility(View.GONE);
			}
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
	
			// Requests from the listed test devices get test ads; the same request is reused for
			// the interstitial below.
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
		
			// The interstitial is only prepared on every other opening of the settings
			if (adShow % 2 == 1) {
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Closing the interstitial ends the exit that requestExit started.
						finishIfExit();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
					}
				});

				interstitialAd.loadAd(adRequest);			
			}
		}
		catch (Exception e) {}

		// Runs after the try, so the counter advances even when the ad code throws.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("ad_show", adShow + 1);
		editor.commit();
	}

	/**
	 * True unless the active network is CONNECTED; any exception also counts as offline.
	 */
	private boolean isOffline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED)
				return false;
			return true;
		} catch (Exception e) {
			return true;
		}
	}
	
	// Polls once a second, up to four times, for the interstitial to finish loading
	private Runnable adCheckTask = new Runnable() {
		@Override
		public void run() {
			if (interstitialAd.isLoaded()) {
				handler.removeCallbacks(adCheckTask);
				
				try { loadingDialog.dismiss(); } catch (Exception e){}
	
				interstitialAd.show();
				adShown = true;
			}
			else {
				retryCount++;
				// requestExit sets retryCount to 0 and posts the first poll after one second;
				// misses at about 1, 2 and 3 seconds post the task again, and the fourth miss
				// dismisses the spinner and calls finishIfExit. A hit shows the ad and leaves
				// finishing to onAdClosed.
				if (retryCount >= 4) {
					handler.removeCallbacks(adCheckTask);
					
					try { loadingDialog.dismiss(); } catch (Exception e){}
					
					finishIfExit();
				}
				else
					handler.postDelayed(adCheckTask, 1000);
			}
		}
	};
	
	/**
	 * Stores the mode, then picks a path. Offline or a connectivity error goes straight to
	 * finishIfExit, as do an ad already shown and no interstitial prepared. A loaded interstitial
	 * is shown now, and finishing waits for onAdClosed. Otherwise a spinner that cannot be
	 * cancelled appears while adCheckTask polls.
	 */
	private void requestExit(ExitMode exitMode)
	{
		this.exitMode = exitMode;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null || netInfo.getState() != NetworkInfo.State.CONNECTED) {
				finishIfExit();
				return;
			}
		}
		catch (Exception ex) {
			finishIfExit();
			return;
		}		
		
		if (adShown)
			finishIfExit();
		else {
			if (interstitialAd != null) {
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					adShown = true;
				}
				else{
					try {
						loadingDialog = new ProgressDialog(this);
						loadingDialog.setMessage("Loading...");
				        loadingDialog.setIndeterminate(false);
				        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				        loadingDialog.setCancelable(false);
						loadingDialog.show();
						loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {								
							}
						});
					}
					catch (Exception ex) {
					}
					
					retryCount = 0;
					// The Handler is tied to the calling thread's looper, and the first poll runs
					// one second later.
					handler = new Handler();
					handler.postDelayed(adCheckTask, 1000);
				}
			}
			else
				finishIfExit();
		}
	}
	
	/**
	 * Every ad path ends here: it finishes the activity only in Exit mode, and Stay leaves the
	 * screen open.
	 */
	private void finishIfExit() {
		switch (exitMode)
		{
		case Exit:
			finish();
			break;
		case Stay:
			break;
		}
	}
}
