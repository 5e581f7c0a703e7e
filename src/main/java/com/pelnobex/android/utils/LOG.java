package com.pelnobex.android.utils;

import android.util.Log;

/**
 * Logging of the e-book reader: each call joins its arguments with "|" into one logcat line under
 * the "EbookReader" tag, so values can be logged without building strings first. Example:
 * {@code LOG.d("Build", "Build.MODEL", model)} logs "Build|Build.MODEL|Pixel 7".
 */
public final class LOG {
    public static final String TAG = "EbookReader";

    private LOG() {
    }

    public static String join(Object... parts) {
        StringBuilder line = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (line.length() > 0) {
                    line.append('|');
                }
                line.append(part);
            }
        }
        return line.toString();
    }

    public static void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    /** An error with its stack trace. */
    public static void e(Throwable error, Object... parts) {
        Log.e(TAG, join(parts), error);
    }

    /** A crash caught by the process's uncaught exception handler. */
    public static void uncaughtException(Throwable error) {
        Log.e(TAG, "uncaught exception", error);
    }
}
