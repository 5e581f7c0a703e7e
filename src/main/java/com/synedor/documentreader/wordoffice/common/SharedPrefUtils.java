package com.synedor.documentreader.wordoffice.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reader settings and remote-config values kept in the app's "pref_app" preferences, the same
 * file PreferenceUtils and ViewDragUtils read, so a value saved here is seen there.
 */
public final class SharedPrefUtils {
    private static final String FILE = "pref_app";

    private SharedPrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveData(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** 0 when the key was never saved. */
    public static int getIntData(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** False when the key was never saved. */
    public static boolean getBooleanData(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** "" when the key was never saved. */
    public static String getStringData(Context context, String key) {
        return prefs(context).getString(key, "");
    }
}
