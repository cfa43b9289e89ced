/*
 * Shows the activity_frame layout as its screen content and does no other setup when created.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FrameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
    }
}
