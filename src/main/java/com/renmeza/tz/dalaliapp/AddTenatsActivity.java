/*
 * Shows the activity_add_tenats layout and nothing more; it has no listeners, fields or input
 * handling.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AddTenatsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tenats);
    }
}
