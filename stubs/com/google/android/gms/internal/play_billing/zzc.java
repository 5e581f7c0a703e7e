// Stand-in for Play Billing's internal logging helper (com.google.android.gms.internal.play_billing.zzc,
// not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.play_billing;

import android.util.Log;

public final class zzc {
    private zzc() {
    }

    /** Verbose message of the billing client, written only when verbose logging is on for tag. */
    public static void zzm(String tag, String message) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    /** Warning of the billing client. */
    public static void zzn(String tag, String message) {
        Log.w(tag, message);
    }

    /** Warning of the billing client with the error that caused it. */
    public static void zzo(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
