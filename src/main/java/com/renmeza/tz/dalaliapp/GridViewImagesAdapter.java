/*
 * Feeds a grid with one image cell per string in the list, reusing recycled cells and letting
 * Glide load each image into them.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid cells for photos already taken: one square-cropped image per path in the list.
 */
public class GridViewImagesAdapter extends BaseAdapter {

    private Context context;
    private List<String> images;

    public GridViewImagesAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing here.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // The cell height is 120 dp turned into pixels, e.g. 240 px on a screen of density
            // 2.0; the width fills the column.
            int size = (int) (120 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView = (ImageView) convertView;
        }
        // Glide runs for recycled cells too, replacing the request the view held before, so a
        // reused cell does not keep its previous image.
        Glide.with(context).load(images.get(position)).into(imageView);
        return imageView;
    }
}
