package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the host for the permissions an activity lacks and tells a listener whether all of them
 * were granted. The activity must pass its onRequestPermissionsResult on to this object.
 */
public class RunTimePermission {

    private static final int REQUEST_CODE = 401;

    private Activity activity;
    private RunTimePermissionListener listener;

    public RunTimePermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Calls permissionGranted at once when every permission is already held; otherwise asks for
     * the missing ones and answers from onRequestPermissionsResult.
     */
    public void requestPermission(String[] permissions, RunTimePermissionListener listener) {
        this.listener = listener;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (PermissionUtil.verifyPermissions(grantResults)) {
            listener.permissionGranted();
        } else {
            listener.permissionDenied();
        }
    }

    public interface RunTimePermissionListener {

        void permissionGranted();

        void permissionDenied();
    }
}
