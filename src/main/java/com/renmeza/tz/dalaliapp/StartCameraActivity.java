/*
 * Reads plot details from the launching Intent's extras, then asks for camera and storage
 * permissions through RunTimePermission, and finishes whichever way the user answers. The system's
 * permission result reaches the listener because onRequestPermissionsResult forwards it to the
 * same RunTimePermission instance.
 */
package com.renmeza.tz.dalaliapp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class StartCameraActivity extends AppCompatActivity {

    private RunTimePermission runTimePermission;
    String street_id;
    String landmark;
    String hati;
    String plot_number;
    String block_number;
    String square_meter;
    String price;
    String measured;
    String street;
    String other_documents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_whatsapp);

        try {
            // Both street_id and street are read from the "street" extra, so they always hold the
            // same value; getStringExtra gives null for any key the Intent lacks.
            street_id = getIntent().getStringExtra("street");
            measured = getIntent().getStringExtra("measured");
            hati = getIntent().getStringExtra("cert");
            plot_number = getIntent().getStringExtra("pl_no");
            block_number = getIntent().getStringExtra("bl_m");
            square_meter = getIntent().getStringExtra("sqm");
            price = getIntent().getStringExtra("price");
            landmark = getIntent().getStringExtra("landmark");

            street = getIntent().getStringExtra("street");
            other_documents = getIntent().getStringExtra("other_doc");

        }catch (Exception ex){
            ex.printStackTrace();
        }

        runTimePermission = new RunTimePermission(StartCameraActivity.this);
        // All three permissions are asked for in one request, and the listener below receives the
        // single combined outcome.
        runTimePermission.requestPermission(new String[]{
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE

                },
                new RunTimePermission.RunTimePermissionListener() {
                    @Override
                    public void permissionGranted() {
                        // The activity closes right after the toast; permissionDenied closes it
                        // too, so it never stays open after the answer.
                        Toast.makeText(StartCameraActivity.this, "permission granted", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void permissionDenied() {
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (runTimePermission != null) {
            // Hands the system's answer to RunTimePermission, which decides whether
            // permissionGranted or permissionDenied fires.
            runTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


}
