/*
 * Android Service that rejects binding by returning null from onBind, and names two intent-extra
 * keys, a notification id and an image URL.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LikeService extends Service {

    // intent extras
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
