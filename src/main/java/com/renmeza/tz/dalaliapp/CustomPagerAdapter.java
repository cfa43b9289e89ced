/*
 * Feeds a ViewPager with one page per ImageInfo in the given list, and each page is inflated from
 * pager_item with the larger image and its description. Pages are added to the container when the
 * pager asks for them and removed in destroyItem. The inflated root view itself is the page key,
 * which isViewFromObject compares by identity. A progress bar shows over each image until Picasso
 * reports success or failure.
 */
package com.renmeza.tz.dalaliapp;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/////////////////////////////////////////////////////////////////////////////////////
///                                CUSTOM PAGER ADAPTER                          ///
//////////////////////////////////////////////////////////////////////////////////

class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so getCount follows later changes to the list. The pager still needs
     * notifyDataSetChanged after such changes.
     */
    private ArrayList<ImageInfo> data;

    public CustomPagerAdapter(Context context, ArrayList<ImageInfo> images) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = images;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast expects pager_item's root to be a LinearLayout. instantiateItem returns that
        // root, so the key and the view are the same object.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.pop_view_image);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        TextView description = (TextView) itemView.findViewById(R.id.text_view_description);

        setHouseImagePop(position, imageView, progressBar, data.get(position).getBigger_image_url());
        description.setText(data.get(position).getDescription());

        // Under the PagerAdapter contract the adapter adds and removes page views itself, so the
        // page must be added here for it to appear.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    private ImageView setHouseImagePop(int position, final ImageView imageView, final ProgressBar progressBar, String image_url) {

        progressBar.setVisibility(View.VISIBLE);

        // fit() waits until the ImageView is measured before loading, and centerCrop then fills
        // the view. Both callbacks hide the progress bar, so it also disappears after a failed
        // download.
        Picasso.with(imageView.getContext()).load(Uri.parse(image_url)).placeholder(R.mipmap.grid_bg).fit().centerCrop().into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        return imageView;
    }

}
