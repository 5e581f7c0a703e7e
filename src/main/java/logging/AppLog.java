package logging;

import android.util.Log;

/** The editor's diagnostic log, written to logcat under one tag. */
public final class AppLog {

    private static final String TAG = "EzPdfEditor";

    private AppLog() {
    }

    /** Writes {@code message} at debug level. */
    public static void log(String message) {
        Log.d(TAG, message);
    }
}
