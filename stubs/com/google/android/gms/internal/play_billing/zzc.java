// Stand-in for Play Billing's internal logging helper (com.google.android.gms.internal.play_billing.zzc,
// not served by a public repository): only the members the project calls.
package com.google.android.gms.internal.play_billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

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
     * The billing result a Play Billing screen sent back in [intent]: its RESPONSE_CODE and
     * DEBUG_MESSAGE extras. A missing intent or extras is an internal error (6), as Play Billing
     * reports it; a missing code reads as 0 (OK).
     */
    public static BillingResult zzi(Intent intent, String tag) {
        if (intent == null) {
            zzn(tag, "Got null intent!");
            return BillingResult.newBuilder().setResponseCode(6).setDebugMessage("An internal error occurred.").build();
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            zzn(tag, "Unexpected null bundle received!");
            return BillingResult.newBuilder().setResponseCode(6).setDebugMessage("An internal error occurred.").build();
        }
        String message = extras.getString("DEBUG_MESSAGE");
        return BillingResult.newBuilder()
                .setResponseCode(extras.getInt("RESPONSE_CODE", 0))
                .setDebugMessage(message == null ? "" : message)
                .build();
    }
}
