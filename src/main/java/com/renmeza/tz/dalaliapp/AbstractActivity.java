package com.renmeza.tz.dalaliapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's screens. It adds nothing to AppCompatActivity, so subclasses keep the
 * protected onCreate, onActivityResult, onResume and onPause they override.
 */
public abstract class AbstractActivity extends AppCompatActivity {
}
