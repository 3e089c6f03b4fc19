/*
 * Binds a wallpaper list to grid cells whose whole inflated view is the ImageView. Each bind loads
 * the wallpaper's thumbnail through Glide from AppData.imageBaseUrl and sets a click listener that
 * starts WPFullImageActivity for that wallpaper. The list is stored by reference, so getItemCount
 * and binding follow whatever the caller has put in it.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallezo.utils.OnSafeClickListener;

import java.util.ArrayList;

/**
 * A grid of wallpapers: each cell shows the wallpaper's thumbnail, and a click opens its full
 * image.
 */
public class FavorAdapter extends RecyclerView.Adapter<FavorAdapter.ViewHolder> {

    private final ArrayList<DataClass.WP> wallpapers;

    public FavorAdapter(ArrayList<DataClass.WP> wallpapers) {
        this.wallpapers = wallpapers;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast needs item_wallpaper's root view to be an ImageView itself; any other root
            // throws ClassCastException here.
            image = (ImageView) itemView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DataClass.WP wp = wallpapers.get(position);
        // The URL is the base plus /thumbnail/<id>.jpg, e.g. id 101 gives
        // <base>/thumbnail/101.jpg. SOURCE keeps the downloaded original in the disk cache, a
        // failed load shows thumbnail_error, and centerCrop fills the cell, cropping the overflow.
        // Calling into on a recycled view replaces that view's earlier request, so a stale
        // thumbnail is not left behind.
        Glide.with(holder.image.getContext())
                .load(AppData.imageBaseUrl + "/thumbnail/" + wp.id + ".jpg")
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.thumbnail_error)
                .centerCrop()
                .into(holder.image);
        // The final wp captured here is this position's wallpaper; rebinding replaces the listener
        // together with its wallpaper.
        holder.itemView.setOnClickListener(new OnSafeClickListener(1000) {
            @Override
            public void onSafeClick(View v) {
                Context context = v.getContext();
                context.startActivity(WPFullImageActivity.createIntent(context, wp));
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }
}
