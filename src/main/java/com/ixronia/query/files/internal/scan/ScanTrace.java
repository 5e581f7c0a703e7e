package com.ixronia.query.files.internal.scan;

import android.util.Log;

/**
 * Debug trace of the media scan: each call logs the method of {@code FileScanner} it was made
 * from, so a run's steps can be followed in logcat. Silent unless the "ScanTrace" tag is enabled
 * for VERBOSE ({@code adb shell setprop log.tag.ScanTrace VERBOSE}).
 */
public final class ScanTrace {
    public static final String TAG = "ScanTrace";

    private ScanTrace() {
    }

    public static void trace() {
        if (!Log.isLoggable(TAG, Log.VERBOSE)) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is this method; stack[1] is the caller.
        if (stack.length > 1) {
            StackTraceElement caller = stack[1];
            Log.v(TAG, caller.getMethodName() + " (" + caller.getFileName() + ":" + caller.getLineNumber()
                    + ") on " + Thread.currentThread().getName());
        }
    }
}
