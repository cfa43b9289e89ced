/*
 * Shows a photo full screen in a zoomable popup, either from a bitmap the caller already has or
 * from a URL loaded through Glide. The constructor inflates the popup layout, wires the close
 * button and shows the popup centered in the anchor view's window before returning. Once the image
 * is in hand, the photo's container gets a background made from it: on Jelly Bean and later the
 * result of ConstantsBlur.fastblur on a 50×50 copy, otherwise a palette colour set by onPalette.
 */
package com.renmeza.tz.dalaliapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoFullPopupWindow extends PopupWindow {
    private static PhotoFullPopupWindow instance;
    Context mContext;
    View view;

    PhotoView photoView;
    ProgressBar loading;
    ViewGroup parent;

    /**
     * Pass a non-null bitmap to show it at once; with a null bitmap the url is loaded and the
     * popup appears straight away with the spinner running.
     */
    public PhotoFullPopupWindow(Context context, int layout, View v, String url, Bitmap bitmap) {
        // MATCH_PARENT for both sizes makes the popup cover the whole window.
        super(LayoutInflater.from(context).inflate(R.layout.popup_photo_full, null), android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(5.0f);
        }

        mContext = context;
        view = this.getContentView();
        ImageButton ib_close = (ImageButton) view.findViewById(R.id.ib_close);
        // Focus lets the popup receive key events such as Back, and touches outside it are
        // reported to it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        ib_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        photoView = (PhotoView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        // Allows zooming up to six times the base scale.
        photoView.setMaximumScale(6);
        // parent is the view directly holding the PhotoView and takes the bitmap background;
        // onPalette colours the container one level higher instead.
        parent = (ViewGroup) photoView.getParent();

        if (bitmap != null) {
            loading.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Scaling to 50×50 first keeps the fastblur input small whatever the source size.
                parent.setBackground(new BitmapDrawable(mContext.getResources(),
                        ConstantsBlur.fastblur(Bitmap.createScaledBitmap(bitmap, 50, 50, true))
                )
                );
            } else {
                onPalette(Palette.from(bitmap).generate());
            }
            photoView.setImageBitmap(bitmap);
            // Shown centered with no offset, in the window of anchor v.
            showAtLocation(v, Gravity.CENTER, 0, 0);
        } else {

            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);
            // On failure Glide shows no_image_available in photoView; the listener only adjusts
            // the spinner and background around the load.
            GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .error(R.drawable.no_image_available)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            loading.setIndeterminate(false);
                            loading.setBackgroundColor(Color.LTGRAY);
                            return false; // important to return false so the error placeholder can be placed
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                parent.setBackground(new BitmapDrawable(mContext.getResources(),
                                        ConstantsBlur.fastblur(Bitmap.createScaledBitmap(resource, 50, 50, true))
                                )
                                );
                            } else {
                                onPalette(Palette.from(resource).generate());
                            }
                            photoView.setImageBitmap(resource);
                            loading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);

            // Shown before the load finishes, so the spinner stays visible until onResourceReady
            // or onLoadFailed runs.
            showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * Sets the PhotoView's grandparent background to the palette's dark vibrant colour, or gray
     * when the palette has none; a null palette changes nothing.
     */
    @TargetApi(15)
    public void onPalette(Palette palette) {
        if (null != palette) {
            ViewGroup p = (ViewGroup) photoView.getParent().getParent();
            p.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }


}
