/*
 * Shows one wallpaper image full screen and lets the user set it as the wallpaper, download it,
 * share it, mark it as a favourite, or hand it to the Dandelion live wallpaper. Glide loads the
 * thumbnail and then the full image into a zoomable view; once that succeeds the view is logged in
 * history and the action buttons slide in. Each file action first checks storage permission, then
 * records its kind in pendingAction and starts an ImageLoadTask. That task fetches the original
 * file through Glide in the background and calls handleImageFile. handleImageFile copies the file
 * to external storage with saveToStorage and then performs the recorded action.
 */
package com.jallezo.livewallpaper.dandelion;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallezo.ads.AdManager;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The intent built by createIntent must carry thumbnail_url, image_url and image_id, because every
 * later step reads these extras again from getIntent().
 */
public class WPFullImageActivity extends AppCompatActivity {

    /**
     * Zoom stays off until the full image is ready, and the button animation turns it on.
     */
    private TouchImageView imageView;
    // 1 = set wallpaper, 2 = download, 3 = share, 4 = live wallpaper
    private int pendingAction = 0;
    /**
     * Holds string lists under favor_key and history_key; every change is a read, an edit in
     * memory, then a full putList.
     */
    private FavorStore store;
    /**
     * Kept in step with the stored list by updateFavoriteIcon, and toggleFavorite uses it to
     * decide between add and remove.
     */
    private boolean isFavorite = false;
    /**
     * The Glide cache file for the current action; saveToStorage copies from it.
     */
    private File cachedFile;
    /**
     * The copy on external storage from the latest saveToStorage call. It is assigned before the
     * copy, so after a failed save it can still point at a partial or missing file.
     */
    private File savedFile;

    /**
     * Both URLs come from AppData.imageBaseUrl and the id; for id "42" they are
     * base/thumbnail/42.jpg and base/42.jpg. When AppData.useFullImage is false, image_url is the
     * thumbnail URL, so every action works on the thumbnail.
     */
    public static Intent createIntent(Context context, DataClass.WP wp) {
        Intent intent = new Intent(context, WPFullImageActivity.class);
        String thumbnailUrl = AppData.imageBaseUrl + "/thumbnail/" + wp.id + ".jpg";
        String imageUrl = AppData.imageBaseUrl + "/" + wp.id + ".jpg";
        if (!AppData.useFullImage) imageUrl = thumbnailUrl;
        intent.putExtra("thumbnail_url", thumbnailUrl);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("image_id", wp.id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the layout is drawn under a semi-black status bar so the image can
        // fill the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorSemiBlack));
        }
        setContentView(R.layout.activity_full_image);
        store = new FavorStore(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_cancel_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each button starts off-screen by a dp offset (-80 for this one, +80 to +170 for the
        // others) and slides to 0 once the image has loaded.
        final FloatingActionButton btnDandelion = (FloatingActionButton) findViewById(R.id.btn_dandelion);
        btnDandelion.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -80, getResources().getDisplayMetrics()));
        btnDandelion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is already granted, an ad is shown first and the live wallpaper
                // action runs when it is dismissed or fails. If permission has to be requested,
                // the action runs from onRequestPermissionsResult with code 100 and no ad.
                if (checkStoragePermission(100)) {
                    AdManager.getInstance().setListener(new AdManager.Listener() {
                        @Override
                        public void onDismissed() {
                            setAsLiveWallpaper();
                        }
                        @Override
                        public void onFailed() {
                            setAsLiveWallpaper();
                        }
                    });
                    AdManager.getInstance().show();
                }
            }
        });
        final FloatingActionButton btnImage = (FloatingActionButton) findViewById(R.id.btn_image);
        btnImage.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the live wallpaper button, using request code 101 for the static
                // wallpaper.
                if (checkStoragePermission(101)) {
                    AdManager.getInstance().setListener(new AdManager.Listener() {
                        @Override
                        public void onDismissed() {
                            setAsWallpaper();
                        }
                        @Override
                        public void onFailed() {
                            setAsWallpaper();
                        }
                    });
                    AdManager.getInstance().show();
                }
            }
        });
        final FloatingActionButton btnDownload = (FloatingActionButton) findViewById(R.id.btn_download);
        btnDownload.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics()));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission(102)) {
                    downloadImage();
                }
            }
        });
        final FloatingActionButton btnShare = (FloatingActionButton) findViewById(R.id.btn_share);
        btnShare.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission(103)) {
                    shareImage();
                }
            }
        });
        final FloatingActionButton btnStar = (FloatingActionButton) findViewById(R.id.btn_star);
        btnStar.setTranslationX(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics()));
        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });

        imageView = (TouchImageView) findViewById(R.id.imageView);
        imageView.setFillToCenter(true);
        imageView.setMaxZoom(2f);
        imageView.setZoomEnabled(false);

        String thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        String imageUrl = getIntent().getStringExtra("image_url");

        // The thumbnail request is shown while the full image loads; SOURCE caching keeps the
        // original bytes, which ImageLoadTask later reuses.
        DrawableRequestBuilder<String> thumbnailRequest = Glide.with(getApplicationContext()).load(thumbnailUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE);

        final ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.progress);
        Glide.with(getApplicationContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.thumbnail_error)
                .thumbnail(thumbnailRequest)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                            Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide also apply its own error drawable; setting
                        // the drawable here as well covers the case where no placeholder is shown.
                        progressWheel.setVisibility(View.GONE);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.thumbnail_error));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                            Target<GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        // History is recorded only after a successful load, so failed views are
                        // never logged.
                        progressWheel.setVisibility(View.GONE);
                        recordHistory();
                        // The 300 ms delay lets the image settle before zoom is enabled and the
                        // buttons slide in, each with its own deceleration factor.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setZoomEnabled(true);
                                btnDandelion.animate().translationX(0).setInterpolator(new DecelerateInterpolator(2.5f));
                                btnImage.animate().translationX(0).setInterpolator(new DecelerateInterpolator(2.5f));
                                btnDownload.animate().translationX(0).setInterpolator(new DecelerateInterpolator(2f));
                                btnShare.animate().translationX(0).setInterpolator(new DecelerateInterpolator(1.5f));
                                btnStar.animate().translationX(0).setInterpolator(new DecelerateInterpolator(1f));
                            }
                        }, 300);
                        return false;
                    }
                })
                .into(imageView);

        // Sets the star icon and isFavorite from the stored list before any toggle can run.
        ArrayList<String> favors = store.getList("favor_key");
        updateFavoriteIcon(favors);
    }

    /**
     * Below Marshmallow this always returns true. Otherwise it returns false when the permission
     * is missing and starts a request with the given code; the caller then does nothing, and the
     * action continues in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(int code) {
        boolean permitted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permitted = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
            }
        }
        return permitted;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // The codes 100 to 103 match the ones the buttons pass to checkStoragePermission. A denied
        // request or an empty result array, which can happen when the request is interrupted,
        // leaves the action undone.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsLiveWallpaper();
                }
                break;
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadImage();
                }
                break;
            case 103:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * pendingAction is read when the task finishes, not when it starts. A second action started
     * before the first task completes overwrites the value for both tasks.
     */
    private void setAsWallpaper() {
        pendingAction = 1;
        new ImageLoadTask(this).execute(getIntent().getStringExtra("image_url"));
    }

    private void downloadImage() {
        pendingAction = 2;
        new ImageLoadTask(this).execute(getIntent().getStringExtra("image_url"));
    }

    private void shareImage() {
        pendingAction = 3;
        new ImageLoadTask(this).execute(getIntent().getStringExtra("image_url"));
    }

    private void setAsLiveWallpaper() {
        pendingAction = 4;
        new ImageLoadTask(this).execute(getIntent().getStringExtra("image_url"));
    }

    /**
     * The list is read fresh each time, and the add happens only when isFavorite is false, meaning
     * the id was absent at the last refresh. This keeps duplicates out as long as nothing else
     * edits the list in between.
     */
    private void toggleFavorite() {
        ArrayList<String> favors = store.getList("favor_key");
        String imageId = getIntent().getStringExtra("image_id");
        if (isFavorite) favors.remove(imageId);
        else favors.add(imageId);
        store.putList("favor_key", favors);
        updateFavoriteIcon(favors);
    }

    private void updateFavoriteIcon(ArrayList<String> favors) {
        FloatingActionButton btnStar = (FloatingActionButton) findViewById(R.id.btn_star);
        if (favors.contains(getIntent().getStringExtra("image_id"))) {
            btnStar.setImageResource(R.drawable.ic_star_white_48dp);
            isFavorite = true;
        } else {
            isFavorite = false;
            btnStar.setImageResource(R.drawable.ic_star_border_white_48dp);
        }
    }

    /**
     * Keeps each id once, with the most recently viewed at the end; viewing a in [a, b, c] gives
     * [b, c, a]. remove(Object) drops only the first match.
     */
    private void recordHistory() {
        ArrayList<String> histories = store.getList("history_key");
        String imageId = getIntent().getStringExtra("image_id");
        if (histories.contains(imageId)) {
            histories.remove(imageId);
            histories.add(imageId);
        } else {
            histories.add(imageId);
        }
        store.putList("history_key", histories);
    }

    /**
     * Fetches the full image file off the main thread, because Glide's get() blocks until the
     * download is done.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, File> {

        private Context context;
        private ProgressDialog progressDialog;

        public ImageLoadTask(Context context) {this.context = context;}

        @Override
        protected void onPreExecute() {
            // Errors while creating or showing the dialog are swallowed, for example when the
            // activity window is no longer valid. progressDialog can then be null, which
            // onImageFetched also tolerates.
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e2) {}
        }

        @Override
        protected File doInBackground(String... uris) {
            return fetchImage(uris);
        }

        protected File fetchImage(String... uris) {
            String uri = uris[0];
            File file = null;
            try {
                // downloadOnly at SIZE_ORIGINAL returns the file Glide caches for this URL, so an
                // image already fetched with SOURCE caching is not downloaded again. Any failure
                // gives null.
                file = Glide.with(context).load(uri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {}
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            onImageFetched(file);
        }

        protected void onImageFetched(File file) {
            try {
                progressDialog.dismiss();
            } catch (Exception e2) {}
            // A null file means the fetch failed. Only the error toast is shown and pendingAction
            // is left unused.
            if (file == null) {
                Toast.makeText(context, "Error loading...", Toast.LENGTH_SHORT).show();
            } else {
                handleImageFile(file);
                // The context reference is released after a successful hand-off; the task does not
                // use it again.
                context = null;
            }
        }
    }

    private void handleImageFile(File file) {
        cachedFile = file;
        // Setting the wallpaper first tries a system chooser on a stored copy. If saving fails, it
        // decodes the cache file and sets it directly through WallpaperManager.
        if (pendingAction == 1) {
            if (saveToStorage("wallpaper.jpg")) {
                try {
                    Uri imageUri = Uri.fromFile(savedFile);
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    // The chooser gets a file Uri to the saved copy, so the receiving app must be
                    // able to read external storage.
                    intent.putExtra("jpg", "image/*");
                    startActivity(Intent.createChooser(intent, getString(R.string.set_wallpaper_title_label)));
                } catch (Exception e) {
                    Toast.makeText(this, "Error setting wallpaper...", Toast.LENGTH_SHORT).show();
                }
            } else {
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    myWallpaperManager.setBitmap(BitmapFactory.decodeFile(file.getPath()));
                    Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "Error setting wallpaper...", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (pendingAction == 2) {
            // Downloads get a time-stamped name, while the other actions reuse fixed names such as
            // wallpaper.jpg that each new save overwrites.
            if (saveToStorage(buildFileName())) {
                Toast.makeText(this, "Image downloaded: " + savedFile.getPath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Error downloading...", Toast.LENGTH_SHORT).show();
            }
        }
        else if (pendingAction == 3) {
            if (saveToStorage("share.jpg")) {
                try {
                    Uri imageUri = Uri.fromFile(savedFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    Toast.makeText(this, "Error sharing...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Error sharing...", Toast.LENGTH_SHORT).show();
            }
        }
        else if (pendingAction == 4) {
            if (saveToStorage("livewallpaper.jpg")) {
                // Writing false and committing before writing true means the custom key really
                // changes value even if it already held true. load_custom then points at the saved
                // file's Uri.
                SharedPreferences sharedPref = getSharedPreferences("settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("custom", false);
                editor.commit();
                editor.putBoolean("custom", true);
                editor.putString("load_custom", Uri.fromFile(savedFile).toString());
                editor.commit();
            }
            // The live wallpaper picker opens even if saving failed; in that case the settings
            // keep whatever they held before. From Jelly Bean on, the Dandelion service is
            // preselected; on older versions the generic chooser opens after a hint toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName(this, Dandelion.class);
                    intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {}
            } else {
                Toast.makeText(this, R.string.choose_app, Toast.LENGTH_LONG).show();
                try {
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                }
            }
        }
    }

    private void copyFile(File sourceFile, File destinationFile) throws IOException {
        // The whole file is copied with a single transferTo from offset 0. Both channels are
        // closed in the finally block even when the transfer throws.
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = new FileOutputStream(destinationFile).getChannel();
        try {
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Builds a name of the form yyyyMMdd_HHmmssSSS.jpg from the current time.
     */
    private String buildFileName() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added, and one-digit values get a leading zero: a
        // raw value of 2 becomes "03".
        int month = now.get(Calendar.MONTH) + 1;
        String month2 = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
        int date = now.get(Calendar.DATE);
        String date2 = date < 10 ? "0" + String.valueOf(date) : String.valueOf(date);
        int sec = now.get(Calendar.SECOND);
        int mil = now.get(Calendar.MILLISECOND);
        // Hours, minutes, seconds and milliseconds are zero-padded, so no two times share a name.
        return String.valueOf(year) + month2 + date2 + "_" + String.format("%02d%02d%02d%03d",
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), sec, mil) + ".jpg";
    }

    /**
     * Returns true only when the copy exists and is readable. Any exception, including the
     * IOExceptions thrown deliberately for failed checks, gives false.
     */
    private boolean saveToStorage(String filename) {
        try {
            // These checks make a missing or unreadable cache file go to the false branch instead
            // of failing later.
            if (!cachedFile.exists()) throw new IOException();
            if (!cachedFile.canRead()) throw new IOException();
            File directory = new File(Environment.getExternalStorageDirectory() + "/Dandelion");
            // The result of mkdirs is not checked; a directory that cannot be created shows up as
            // a failure in createNewFile or the copy.
            directory.mkdirs();
            savedFile = new File(directory, filename);
            // An existing file with the same name is deleted first, so fixed names like share.jpg
            // always hold the latest image.
            if (savedFile.exists()) savedFile.delete();
            savedFile.createNewFile();
            copyFile(cachedFile, savedFile);
            if (!savedFile.exists()) throw new IOException();
            if (!savedFile.canRead()) throw new IOException();
            // The media scan runs asynchronously and only logs its result; true is returned
            // without waiting for it.
            MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) { return false; }
        return true;
    }

    /**
     * Deletes the saved copy when it is writable, then rescans the path so the media store's view
     * of that path is updated.
     */
    private void scanSavedFile() {
        if (savedFile.exists() && savedFile.canWrite()) {
            savedFile.delete();
        }
        MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 triggers the cleanup scan of savedFile; all other results are passed
        // only to the superclass.
        if (requestCode == 1) {
            scanSavedFile();
        }
    }
}
