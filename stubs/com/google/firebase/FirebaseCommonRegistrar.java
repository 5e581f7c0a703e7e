// Stand-in for Firebase common's component registrar (com.google.firebase.FirebaseCommonRegistrar).
package com.google.firebase;

/** Helpers for the platform/version values Firebase reports about the app. */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /**
     * Makes a value safe for a "name/version" user-agent entry: spaces and slashes become
     * underscores (e.g. "com.android vending/1" gives "com.android_vending_1").
     */
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
