package app.diag;

import android.util.Log;

/**
 * Diagnostic lines of the PDF viewer (what a markup gesture ended in, and why), written to the
 * log under the viewer's tag so a session can be traced.
 */
public final class DiagnosticLog {
    /** Log tag of the PDF viewer. */
    public static final String TAG = "EzPdf";

    private DiagnosticLog() {
    }

    /** Writes {@code message} as a debug line. */
    public static void log(String message) {
        Log.d(TAG, message);
    }
}
