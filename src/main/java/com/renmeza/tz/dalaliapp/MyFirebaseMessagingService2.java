/*
 * Turns each incoming Firebase message into either an in-app signal or a system-tray notification,
 * and stores refreshed push tokens in the cached user profile. If any of the listed screens
 * reports itself running, the message's data fields are sent as a local broadcast with a sound and
 * vibration. Otherwise showNotification picks the screen to open from the payload's activity_type,
 * attaches the parsed "object" JSON and posts a high-priority notification on channel "100". On
 * Android O and later, that channel is created before posting. The notificationManager field is
 * shared by showNotification and setupChannels, so it must be assigned before setupChannels runs.
 */
package com.renmeza.tz.dalaliapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService2 extends FirebaseMessagingService {

    /**
     * Extra keys placed on the LikeService intent built in showNotification.
     */
    private static final String IMAGE_URL_EXTRA = "imageUrl";
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    /**
     * Assigned in showNotification just before setupChannels, which only creates the channel when
     * this is non-null.
     */
    NotificationManager notificationManager;



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("NEW_TOKEN", "Token refreshed");

        // Keeps the new token in the cached profile so other code can read it later.
        CacheUserProfile cacheUserProfile = new CacheUserProfile(this);
        cacheUserProfile.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("Constraints", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("Constraints", "Message data payload: " + remoteMessage.getData());

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("Constraints", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Reached for every message whatever its payload; the checks above only log.
        NotificationTray(remoteMessage);

    }

    private void NotificationTray(RemoteMessage remoteMessage) {

        // Any one of these running flags being true is enough to skip the tray notification and
        // signal the open app instead.
        if (MainActivity.isAppRunning || MainOrderActivity.isAppRunning || MyMainOrderActivity.isAppRunning ||
                DalaliMainOfferActivity.isAppRunning || AddHouseOrderActivity.isAppRunning ||
                SuggestedPageActivity.isAppRunning || ContactActivity.isAppRunning || UserProfilepActivity.isAppRunning ) {

            Log.e("Constraints", "The App is running....");

            // Listeners registered for this action through LocalBroadcastManager receive the six
            // data fields below; a missing key puts a null extra.
            Intent pushNotification = new  Intent("pust_notification");
            pushNotification.putExtra("title",remoteMessage.getData().get("title"));
            pushNotification.putExtra("message",remoteMessage.getData().get("message"));
            pushNotification.putExtra("activity_type",remoteMessage.getData().get("activity_type"));
            pushNotification.putExtra("image-url",remoteMessage.getData().get("image-url"));
            pushNotification.putExtra("service",remoteMessage.getData().get("service"));
            pushNotification.putExtra("object",remoteMessage.getData().get("object"));

            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            try {
                // The foreground path plays a sound bundled in the app's raw resources. A failure
                // is printed and does not stop the vibration below.
                Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/notification3");
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 1000 milliseconds
            v.vibrate(1000);

        }
        else {

            showNotification(remoteMessage);


        }


    }

    private void showNotification(RemoteMessage remoteMessage) {

        // String.valueOf turns a missing key into the text "null" in these logs.
        Log.e("Price",String.valueOf(remoteMessage.getData().get("price")));
        Log.e("address",String.valueOf(remoteMessage.getData().get("address")));
        Log.e("order_number",String.valueOf(remoteMessage.getData().get("order_number")));
        Log.e("service",String.valueOf(remoteMessage.getData().get("service")));
        Log.e("activity_type",String.valueOf(remoteMessage.getData().get("activity_type")));
        Log.e("object",String.valueOf(remoteMessage.getData().get("object")));


        String activityType = remoteMessage.getData().get("activity_type");

        // This only decides whether the notification gets the downloaded large icon below.
        boolean isMyActivity = ReplyHouseOrderPageActivity.class.getSimpleName().equals(activityType) ||
                ReplyPlotOrderPageActivity.class.getSimpleName().equals(activityType);


        // Resolve the target activity from the class name sent in the payload
        Class<?> myActivity = null;
        try {
            // activity_type is a simple class name in the app's package, for example
            // "ReplyHouseOrderPageActivity" gives the package name plus
            // ".ReplyHouseOrderPageActivity". If the lookup fails, myActivity stays null. If only
            // the line after fails, myActivity is already set and is still used.
            myActivity = Class.forName(getPackageName() + "." + activityType);
            Activity activity = (Activity) myActivity.newInstance();
            Log.e("myActivity", myActivity.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The same "object" JSON is parsed as both types, and the service field picks which one is
        // attached; Gson returns null for a null string.
        HouseInformation objectHouse = new Gson().fromJson(remoteMessage.getData().get("object"),HouseInformation.class);
        PlotInformation objecPlot = new Gson().fromJson(remoteMessage.getData().get("object"),PlotInformation.class);

        // Falls back to the app's launch intent when no class could be resolved.
        Intent myIntent = myActivity != null ? new Intent(this, myActivity)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Only the exact value "Kiwanja" selects the plot object; any other or missing service
        // sends the house object.
        if ("Kiwanja".equals(remoteMessage.getData().get("service")))
        {
            myIntent.putExtra("object",objecPlot);
        }
        else
        {
            myIntent.putExtra("object",objectHouse);
        }
        // If the target activity is already in the task, the activities above it are closed rather
        // than stacking a new copy.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Gives an id from 0 to 59999, used both as the notification id and as the pending
        // intent's request code.
        int notificationId = new Random().nextInt(60000);
        // The request code is the notification's ID, so each notification keeps its own extras;
        // FLAG_ONE_SHOT lets the intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                notificationId,
                myIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        Intent intent = new Intent(this, LikeService.class);
        // The download runs on the message thread and returns null on any error.
        Bitmap bitmap1 = getBitmapfromUrl(remoteMessage.getData().get("image-url"));
        intent.putExtra(NOTIFICATION_ID_EXTRA, notificationId);
        intent.putExtra(IMAGE_URL_EXTRA, remoteMessage.getData().get("image-url"));
        // Uses notificationId + 1 as its request code, e.g. 41 when the notification id is 40.
        PendingIntent.getService(this,
                notificationId + 1, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        try {
            // The tray path uses the system's default notification sound instead of the bundled
            // one.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 1000 milliseconds
        v.vibrate(1000);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; older versions post without one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }

        NotificationCompat.Builder userbuilder = null;

        if (isMyActivity){

            // The channel id "100" must match the one created in setupChannels.
            userbuilder = new NotificationCompat.Builder(this, "100")
                    .setSmallIcon(R.drawable.ic_home_black_24dp)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setLargeIcon(bitmap1)
                    .setContentText(remoteMessage.getData().get("message"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);


        }else {

            userbuilder = new NotificationCompat.Builder(this, "100")
                    .setSmallIcon(R.drawable.ic_home_black_24dp)
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("message"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("message")))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);



        }


        // Posting with the random id means a new message adds a notification instead of replacing
        // an earlier one unless the ids match; auto-cancel removes it when tapped.
        notificationManager.notify(notificationId, userbuilder.build());




    }


    /**
     * Downloads and decodes an image from the given address, returning null when the address is
     * null or malformed, the connection fails or decoding throws.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The inner finally closes the stream after decoding, and the outer finally
            // disconnects even on the return path.
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                return bitmap;
            } finally {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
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

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void setupChannels() {
        // The channel's visible name and description come from string resources.
        CharSequence adminChannelName =getString(R.string.notifications_request);
        String adminChannelDescription = getString(R.string.notifications_description);




        NotificationChannel adminChannel;
        // IMPORTANCE_HIGH lets the notification show as a heads-up alert on Android O and later,
        // matching PRIORITY_HIGH used for older versions.
        adminChannel = new NotificationChannel("100", adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }
}
