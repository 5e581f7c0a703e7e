// Stand-in for Play Billing's internal error-reason enum (com.google.android.gms.internal.play_billing.zzjs):
// only the reason the project logs.
package com.google.android.gms.internal.play_billing;

public enum zzjs {
    BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION,
    /** An asynchronous billing call was cancelled for taking too long. */
    EXECUTE_ASYNC_TIMEOUT,
    /** A billing screen returned a result code other than RESULT_OK. */
    ERROR_IN_ACTIVITY_RESULT;

    /**
     * The reason's number as the app logs it (INTERNAL_LOG_ERROR_REASON): its position in this
     * stand-in, since Play's own numbering is not published.
     */
    public int zza() {
        return ordinal();
    }
}
