package com.renmeza.tz.dalaliapp;

import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Only the list of captured image paths that PhotosActivity shows; nothing starts this screen.
 */
public class OpenCameraActivity extends AppCompatActivity {

    public static ArrayList<String> list_of_images = new ArrayList<>();
}
