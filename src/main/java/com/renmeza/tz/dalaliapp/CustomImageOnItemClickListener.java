/*
 * A tap or long-press callback for image items that receives the view, its position and the
 * ImageInfo list, so the handler can find the chosen image.
 */
package com.renmeza.tz.dalaliapp;

import android.view.View;

import java.util.List;

public interface CustomImageOnItemClickListener {


    //abstract so class always implementing it
    void onItemClick(View view, int position, List<ImageInfo> features);
    void onItemLongClick(View view, int position, List<ImageInfo> features);
}
