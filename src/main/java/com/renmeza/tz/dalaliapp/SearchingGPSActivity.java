/*
 * Shows an animated location image while polling GPSTracker until it reports a position, then
 * closes itself. A Runnable on a main-thread Handler first runs after HALF_SEC (100 ms) and then
 * reposts itself every FIVE_SEC (2000 ms). Each run calls LatLongValue, which creates a fresh
 * GPSTracker and finishes the activity once both coordinates are non-zero. onDestroy removes
 * pending runs and stops the animation.
 */
package com.renmeza.tz.dalaliapp;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;

public class SearchingGPSActivity extends AppCompatActivity {
    private AnimationDrawable locationAnimation;
    private ImageButton imageViewLocationSearch;
    private Handler handler;
    private final int FIVE_SEC = 2000;
    private final int HALF_SEC = 100;
    private ImageButton imageButtonHelp;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_gps);

        imageViewLocationSearch = findViewById(R.id.image_location_search);
        imageViewLocationSearch.setBackgroundResource(R.drawable.location_animate);
        locationAnimation =
                (AnimationDrawable) imageViewLocationSearch.getBackground();

        runnable = new Runnable()
        {

            @Override
            public void run()
            {
                LatLongValue();
                handler.postDelayed(this, FIVE_SEC);
            }
        };
        // Must be assigned before the first postDelayed, because the runnable reads this field
        // every time it runs.
        handler = new Handler();
        handler.postDelayed(runnable, HALF_SEC);
    }
    public void LatLongValue(){
        GPSTracker gpsTracker = new GPSTracker(SearchingGPSActivity.this);
        if (gpsTracker.isGPSNetworkEnable()) {

            // A coordinate of exactly 0 on either axis counts as no fix yet. When
            // isGPSNetworkEnable is false, neither branch runs and the animation is left as it is.
            if (gpsTracker.getLatitude() != 0 &&gpsTracker.getLongitude() != 0){
                locationAnimation.stop();
                handler.removeCallbacks(runnable);
                finish();

            }else {
                locationAnimation.start();
            }
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        locationAnimation.stop();
    }
}
