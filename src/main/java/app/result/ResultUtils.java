package app.result;

import kotlin.Result;

/**
 * Reads the boxed kotlin Result values that Java code gets from runCatching-style helpers
 * (com.bumptech.glide.d_2.createFailure wraps a caught error as a failed one).
 */
public final class ResultUtils {

    /**
     * The error a failed Result holds, or null when value is a success (any other value), as
     * Result.exceptionOrNull does.
     */
    public static Throwable exceptionOf(Object value) {
        return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
    }

    private ResultUtils() {
    }
}
