/*
 * Shows the profile editing layout and adds no behaviour of its own.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class EditProfileActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
    }
}
