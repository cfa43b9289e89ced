package com.renmeza.tz.dalaliapp;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Puts push messages in the notification tray, on the same channel ("100", from
 * Config.NOTIFICATION_ID) that MyFirebaseMessagingService2 uses. A text notification has id
 * Config.NOTIFICATION_ID and one with a picture Config.NOTIFICATION_ID_BIG_IMAGE, so a new one of
 * a kind replaces the old one.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = Integer.toString(Config.NOTIFICATION_ID);

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Text notification; tapping it starts intent.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, String ticker, Intent intent) {
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(Config.NOTIFICATION_ID, builder);
    }

    /**
     * Notification showing the picture at imageUrl; without one that can be loaded, it is the text
     * notification. The picture is fetched on the calling thread.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        Bitmap bitmap = null;
        if (imageUrl != null && imageUrl.length() > 4 && imageUrl.startsWith("http")) {
            bitmap = getBitmapFromURL(imageUrl);
        }
        if (bitmap == null) {
            showNotificationMessage(title, message, timeStamp, message, intent);
            return;
        }
        NotificationCompat.Builder builder = newBuilder(title, message, timeStamp, intent)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(message)
                        .bigPicture(bitmap));
        notify(Config.NOTIFICATION_ID_BIG_IMAGE, builder);
    }

    /**
     * Plays the default notification sound.
     */
    public void playNotificationSound() {
        try {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            if (r != null) {
                r.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False only while one of the app's screens is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private NotificationCompat.Builder newBuilder(String title, String message, String timeStamp, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that exists already changes nothing but its name.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(id, builder.build());
    }

    /**
     * The app's launcher icon, or the system's default app icon when the app names none.
     */
    private int smallIcon() {
        int icon = mContext.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }

    private Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The time stamp as "yyyy-MM-dd HH:mm:ss", or as seconds or milliseconds since 1970; anything
     * else gives the current time.
     */
    private static long getTimeMilliSec(String timeStamp) {
        if (timeStamp != null) {
            try {
                long value = Long.parseLong(timeStamp.trim());
                return value < 100000000000L ? value * 1000 : value;
            } catch (NumberFormatException e) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
                } catch (Exception ignored) {
                }
            }
        }
        return System.currentTimeMillis();
    }
}
