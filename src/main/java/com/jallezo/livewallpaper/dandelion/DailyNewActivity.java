/*
 * Previews the first wallpaper in the shared list and lets the user open it or dismiss the screen.
 * onCreate loads its thumbnail with Glide. onClick either launches the full-image screen for that
 * same wallpaper and closes this one, or just closes. Both read index 0 of AppData.wallpapers, so
 * the list needs at least one entry.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DailyNewActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailynew);
        Button okbtn = (Button) findViewById(R.id.ok_btn);
        Button cancelbtn = (Button) findViewById(R.id.cancel_btn);
        okbtn.setOnClickListener(this);
        cancelbtn.setOnClickListener(this);

        DataClass.WP wp = AppData.wallpapers.get(0);
        // For example, id 42 gives imageBaseUrl + "/thumbnail/42.jpg".
        String uri = AppData.imageBaseUrl + "/thumbnail/" + wp.id + ".jpg";
        ImageView image = (ImageView) findViewById(R.id.image);
        // Caches the downloaded source on disk, shows thumbnail_error if loading fails, and crops
        // to fill the view.
        Glide.with(this)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.thumbnail_error)
                .centerCrop()
                .into(image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                Intent intent = WPFullImageActivity.createIntent(this, AppData.wallpapers.get(0));
                startActivity(intent);
                // Closes this screen after starting the full view, so Back skips it.
                finish();
                break;
            case R.id.cancel_btn:
                finish();
                break;
            default:
                break;
        }
    }


}
