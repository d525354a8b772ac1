/*
 * Stores and reads one boolean chat-connection flag in the app's default shared preferences;
 * isConnected returns false until setConnected has run.
 */
package com.quaratix.jdf.dashboard.doctor.chat.helpers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers whether the doctor is connected to the chat service, in the default preferences.
 */
public class PreferenceUtils {

    private static final String SENDBIRD_CONNECTED = "SENDBIRD_CONNECTED";

    public static void setConnected(Context context, boolean connected) {
        // apply writes to disk asynchronously, but later reads from the same preferences see the
        // new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SENDBIRD_CONNECTED, connected).apply();
    }

    public static boolean isConnected(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SENDBIRD_CONNECTED, false);
    }
}
