// Stand-in for Play Billing's internal error-reason enum (com.google.android.gms.internal.play_billing.zzjs):
// only the reason the project logs.
package com.google.android.gms.internal.play_billing;

public enum zzjs {
    BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION,
    /** An asynchronous billing call was cancelled for taking too long. */
    EXECUTE_ASYNC_TIMEOUT
}
