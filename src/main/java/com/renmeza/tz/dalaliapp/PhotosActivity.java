/*
 * Shows the images held in OpenCameraActivity's static list_of_images in a grid through
 * GridViewImagesAdapter; the list is read once, when the screen is created.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

public class PhotosActivity extends AppCompatActivity {
    GridViewImagesAdapter adapter;
    int int_position;
    private GridView gridView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_camera);

        gridView = (GridView) findViewById(R.id.horizontal_gridView);
        // The value extra defaults to 0 when the intent lacks it.
        int_position = getIntent().getIntExtra("value", 0);
        adapter = new GridViewImagesAdapter(PhotosActivity.this, OpenCameraActivity.list_of_images);
        gridView.setAdapter(adapter);
    }
}
