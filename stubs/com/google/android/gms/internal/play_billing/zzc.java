// Stand-in for Play Billing's internal logging helper (com.google.android.gms.internal.play_billing.zzc,
// not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.util3.Snapshot;
import com.android.billingclient.api.BillingResult;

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

    /**
     * The billing result a billing activity handed back in {@code intent}: its "RESPONSE_CODE" and
     * "DEBUG_MESSAGE" extras. A missing intent or code reads as an internal error (6).
     */
    public static Snapshot zzi(Intent intent, String tag) {
        if (intent == null) {
            zzn(tag, "Got null intent!");
            return new Snapshot(6, "An internal error occurred.");
        }
        Bundle extras = intent.getExtras();
        Object code = extras == null ? null : extras.get("RESPONSE_CODE");
        if (!(code instanceof Integer)) {
            zzn(tag, "Unexpected type for intent response code.");
            return new Snapshot(6, "An internal error occurred.");
        }
        return new Snapshot((Integer) code, extras.getString("DEBUG_MESSAGE", ""));
    }
}
