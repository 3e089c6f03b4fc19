/*
 * Feeds a RecyclerView grid from a category list. onCreateViewHolder inflates item_category and
 * keeps its image and title views in a ViewHolder. onBindViewHolder fills them from the category
 * at that position and sets a click listener that starts CategoryActivity for that category. The
 * constructor stores the caller's list itself, so getItemCount and binding read it as it is at
 * each call.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallezo.utils.OnSafeClickListener;

import java.util.ArrayList;

/**
 * The category grid: each cell shows the category's image and title, and a click opens it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Read on every bind and count, so its size must match what the RecyclerView was last told
     * about.
     */
    private final ArrayList<DataClass.Category> categories;

    public CategoryAdapter(ArrayList<DataClass.Category> categories) {
        this.categories = categories;
    }

    /**
     * Finds the two child views once per inflated cell, so rebinding a recycled cell skips the
     * lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener below captures this position's category; each bind sets a new
        // listener, which replaces the one a recycled holder had before.
        final DataClass.Category category = categories.get(position);
        holder.image.setImageResource(category.image);
        holder.title.setText(category.title);
        holder.itemView.setOnClickListener(new OnSafeClickListener(1000) {
            @Override
            public void onSafeClick(View v) {
                Context context = v.getContext();
                context.startActivity(CategoryActivity.createIntent(context, category));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
