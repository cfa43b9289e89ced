/*
 * An activity class with no behaviour of its own.
 */
package com.renmeza.tz.dalaliapp;

import android.support.v7.app.AppCompatActivity;

public class DashBoardDalaliActivity extends AppCompatActivity {
}
