// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, a Google host service served from Google's Maven, not Maven Central); own code written from the app's callers.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One push message: its sender, its data pairs and an optional notification part. */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A data message with the given key/value pairs and no sender or notification part. */
    public RemoteMessage(Map<String, String> data) {
        this(null, data, null);
    }

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(
                data == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(data));
        this.notification = notification;
    }

    /** The sender (a topic or sender id), or null when unknown. */
    public String getFrom() {
        return from;
    }

    /** The data pairs, never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
