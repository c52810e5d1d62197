// Stand-in for com.tumblr.remember.Remember, written from this app's calls; not the real library.
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储，基于SharedPreferences
 */
public final class Remember {

    /**
     * Reads go straight to SharedPreferences, while Remember itself serves them from an in-memory
     * cache filled at init.
     */
    private static SharedPreferences prefs;

    private Remember() {
    }

    public static void init(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
