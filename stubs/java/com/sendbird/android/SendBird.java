// Stands in for the SendBird chat SDK (com.sendbird.android), a hosted chat service that can't be
// had here. This is a small in-memory replacement, not the real library: users, channels and
// messages live in static fields for the life of the process.
package com.sendbird.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: init, connect as a user, update that user's info, disconnect. Every callback is
 * posted to the main thread.
 */
public class SendBird {

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface UnregisterPushTokenHandler {
        void onUnregistered(SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    private static final Map<String, User> users = new HashMap<>();
    private static User currentUser;

    /**
     * Nothing to set up for the in-memory service; kept for the app's start-up call.
     */
    public static boolean init(String appId, Context context) {
        // Both arguments are ignored here, while the real SDK keeps the app id for its server
        // requests.
        return true;
    }

    /**
     * Connects as the given user, creating the user on first connect.
     */
    public static void connect(final String userId, final ConnectHandler handler) {
        final User user;
        final SendBirdException exception;
        synchronized (SendBird.class) {
            if (userId == null || userId.trim().equals("")) {
                user = null;
                exception = new SendBirdException("User id is blank");
            } else {
                User known = users.get(userId);
                if (known == null) {
                    known = new User(userId);
                    users.put(userId, known);
                }
                currentUser = known;
                user = known;
                exception = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnected(user, exception);
            }
        });
    }

    public static synchronized User getCurrentUser() {
        return currentUser;
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, final UserInfoUpdateHandler handler) {
        final SendBirdException exception;
        synchronized (SendBird.class) {
            if (currentUser == null) {
                exception = new SendBirdException("Not connected");
            } else {
                currentUser.setInfo(nickname, profileUrl);
                exception = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onUpdated(exception);
            }
        });
    }

    /**
     * No push tokens are kept here, so this always succeeds.
     */
    public static void unregisterPushTokenAllForCurrentUser(final UnregisterPushTokenHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onUnregistered(null);
            }
        });
    }

    public static void disconnect(final DisconnectHandler handler) {
        synchronized (SendBird.class) {
            currentUser = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onDisconnected();
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
