package com.bumptech.glide;

import androidx.room.util.StringUtil;

import com.google.android.gms.ads.AdError;

import kotlin.ResultKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * Static helpers of unrelated callers gathered in one class. Each one hands the work to the
 * library function that does it; none of them keeps state.
 */
public final class d_2 {
    /** Error domain of the AdMob Mintegral adapter, so AdMob reports the adapter as the source. */
    private static final String MINTEGRAL_ERROR_DOMAIN = "com.google.ads.mediation.mintegral";

    private d_2() {
    }

    /**
     * Appends {@code count} "?" placeholders separated by commas to an IN (...) clause, e.g. 3
     * gives "?,?,?". Used by the generated work-database queries before binding the ids.
     */
    public static void a(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }

    /**
     * Compares two keys of a multi-key sort, nulls first, as kotlin's compareValues does. The
     * first key that differs decides the order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int j(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /**
     * The AdError the Mintegral adapter reports when a request lacks an id or a bidding signal
     * (codes 101, 103).
     */
    public static AdError k(int code, String message) {
        return new AdError(code, message, MINTEGRAL_ERROR_DOMAIN);
    }

    /**
     * Wraps a caught error as a failed kotlin Result value. Callers that only swallow an error
     * (runCatching whose result is dropped) use it too.
     */
    public static Object l(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /**
     * The AdError the Mintegral adapter reports when the SDK fails to initialise (code 105).
     */
    public static AdError m(int code, String message) {
        return new AdError(code, message, MINTEGRAL_ERROR_DOMAIN);
    }

    /**
     * Called first in each step of a coroutine: rethrows the error when the value the coroutine
     * was resumed with is a failed Result.
     */
    public static void N(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
