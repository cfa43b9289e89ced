/*
 * Shows a static about screen by inflating the activity_about_us layout when the activity is
 * created.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
