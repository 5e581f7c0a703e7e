package diagnostics;

import android.util.Log;

/** Warnings of the PDF editor engine, written to logcat. */
public final class EditorLog {

    private static final String TAG = "EzPdfEditor";

    private EditorLog() {
    }

    /** Logs {@code message} as a warning. */
    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
