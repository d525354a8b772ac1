// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage: a
// data-only message built from its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Always null: these messages carry data only, no notification payload.
     */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
