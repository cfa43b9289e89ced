/*
 * Turns local "pust_notification" broadcasts into snackbars for one activity, anchored at the view
 * given to the constructor. register and unregister attach this receiver to the app's
 * LocalBroadcastManager and detach it again. Each broadcast builds an indefinite snackbar whose
 * own text is hidden behind an inflated my_snackbar view that holds an image from "image-url", the
 * "message" text and a "next" control. "activity_type" is resolved to a class once, when the
 * broadcast arrives. A tap on "next" starts that class with the "object" JSON parsed as a plot or
 * a house, depending on "service", and then dismisses the snackbar.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

/**
 * The in-app snackbar of the pager screens (as in MyMainOrderActivity): while the screen is resumed
 * it shows each local "pust_notification" broadcast of MyFirebaseMessagingService2, and a tap on
 * "next" opens the activity named in "activity_type" with the house or plot as "object".
 */
public class PushSnackbarReceiver extends BroadcastReceiver {

    /**
     * Used to inflate the view, read colours, load the image, look up the package name and start
     * the target screen.
     */
    private final Activity activity;
    /**
     * Snackbar.make starts from this view when it looks for a parent to attach the snackbar to.
     */
    private final View anchor;

    public PushSnackbarReceiver(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    /** Call from onResume; pair with {@link #unregister()} in onPause. */
    public void register() {
        // Broadcasts sent while the receiver is not registered are not delivered to it, so no
        // snackbar appears for them.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this, new IntentFilter("pust_notification"));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The check also rejects an intent whose action is null.
        if (!"pust_notification".equals(intent.getAction())) {
            return;
        }
        // The same JSON is parsed into both types up front, and "service" later picks which one to
        // pass on; if "object" is missing, Gson returns null and the extra passed on is null.
        final HouseInformation houseInformation = new Gson().fromJson(intent.getStringExtra("object"), HouseInformation.class);
        final PlotInformation plotInformation = new Gson().fromJson(intent.getStringExtra("object"), PlotInformation.class);

        // The empty text and indefinite length mean the snackbar has no timeout; in this code only
        // the "next" handler dismisses it.
        final Snackbar customSnack = Snackbar.make(anchor, "", Snackbar.LENGTH_INDEFINITE);
        customSnack.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.near_white));
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) customSnack.getView();
        TextView textView = (TextView) layout.findViewById(android.support.design.R.id.snackbar_text);
        // The built-in text is hidden so only the inflated layout is visible.
        textView.setVisibility(View.INVISIBLE);

        // The view is inflated with no parent; it gets its layout parameters only when addView
        // places it in the snackbar below.
        View snackView = LayoutInflater.from(activity).inflate(R.layout.my_snackbar, null);
        ImageView imageView = (ImageView) snackView.findViewById(R.id.image);
        TextView textViewNext = (TextView) snackView.findViewById(R.id.next);
        TextView textViewTop = (TextView) snackView.findViewById(R.id.text);
        String imageUrl = intent.getStringExtra("image-url");
        // With no "image-url", the ImageView keeps whatever my_snackbar gives it.
        if (imageUrl != null) {
            Picasso.with(activity).load(Uri.parse(imageUrl))
                    .placeholder(R.mipmap.profile_image_landlord_xxhdpi).transform(new CircleTransform())
                    .error(R.mipmap.profile_image_landlord_xxhdpi).resize(50, 50).centerCrop().into(imageView);
        }
        textViewTop.setText(intent.getStringExtra("message"));
        textViewTop.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        // The extra is prefixed with the package name, so a value "Foo" becomes "<package>.Foo";
        // if no such class exists, or the extra is missing, the exception is logged and target
        // stays null.
        Class target = null;
        try {
            target = Class.forName(activity.getPackageName() + "." + intent.getStringExtra("activity_type"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The anonymous listener can only capture a final local.
        final Class finalTarget = target;
        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no class was found, the tap only dismisses the snackbar.
                if (finalTarget != null) {
                    Intent detailIntent = new Intent(activity, finalTarget);
                    // Only the exact value "Kiwanja" sends the plot; any other value, or none,
                    // sends the house.
                    if ("Kiwanja".equals(intent.getStringExtra("service"))) {
                        detailIntent.putExtra("object", plotInformation);
                    } else {
                        detailIntent.putExtra("object", houseInformation);
                    }
                    activity.startActivity(detailIntent);
                }
                customSnack.dismiss();
            }
        });

        // The layout's default padding is removed so the custom view fills it edge to edge.
        layout.setPadding(0, 0, 0, 0);
        // Index 0 places the custom view before the hidden text view inside the layout.
        layout.addView(snackView, 0);
        customSnack.show();
    }
}
