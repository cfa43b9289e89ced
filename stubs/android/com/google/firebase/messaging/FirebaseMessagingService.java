// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a Google host service served from Google's Maven, not Maven Central); own code written from the app's callers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's push services. The host hands a message over either by calling
 * {@link #onMessageReceived(RemoteMessage)} on the service, or by starting the service with an
 * Intent of action {@link #ACTION_MESSAGING_EVENT} whose String extras are the data pairs (extra
 * {@code "from"} is the sender), or of action {@link #ACTION_NEW_TOKEN} with extra {@code "token"}.
 * Started messages are handled one at a time on a worker thread, as a push handler may do network
 * work.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Called for each message delivered to this app. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the host gives this app instance a new registration token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null
                || !(ACTION_MESSAGING_EVENT.equals(intent.getAction()) || ACTION_NEW_TOKEN.equals(intent.getAction()))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra("token"));
                    } else {
                        onMessageReceived(toMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        String from = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) continue;
                if ("from".equals(key)) from = (String) value;
                else data.put(key, (String) value);
            }
        }
        return new RemoteMessage(from, data, null);
    }
}
