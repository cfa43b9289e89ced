/*
 * Checks the results of a runtime permission request: true only when at least one result exists
 * and every result is PERMISSION_GRANTED.
 */
package com.renmeza.tz.dalaliapp;

import android.content.pm.PackageManager;

public abstract class PermissionUtil
{
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }


        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
