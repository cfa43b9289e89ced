/*
 * Shows the activity_invite layout as its screen and does nothing more when created.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class InviteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
    }
}
