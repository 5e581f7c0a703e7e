package com.bumptech.glide;

import androidx.room.util.StringUtil;

import com.google.android.gms.ads.AdError;

import annotation.AnnotQuad;

import java.util.List;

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
    public static void appendPlaceholders(StringBuilder builder, int count) {
        StringUtil.appendPlaceholders(builder, count);
    }

    /**
     * Compares two keys of a multi-key sort, nulls first, as kotlin's compareValues does. The
     * first key that differs decides the order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compareValues(Comparable a, Comparable b) {
        return ComparisonsKt.compareValues(a, b);
    }

    /**
     * The AdError the Mintegral adapter reports when a request lacks an id or a bidding signal
     * (codes 101, 103).
     */
    public static AdError requestError(int code, String message) {
        return new AdError(code, message, MINTEGRAL_ERROR_DOMAIN);
    }

    /**
     * Wraps a caught error as a failed kotlin Result value. Callers that only swallow an error
     * (runCatching whose result is dropped) use it too.
     */
    public static Object createFailure(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /**
     * The AdError the Mintegral adapter reports when the SDK fails to initialise (code 105).
     */
    public static AdError initError(int code, String message) {
        return new AdError(code, message, MINTEGRAL_ERROR_DOMAIN);
    }

    /**
     * Called first in each step of a coroutine: rethrows the error when the value the coroutine
     * was resumed with is a failed Result.
     */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /**
     * One quad around all {@code quads} of a text line (a selection or a highlight across several
     * glyphs), widened by the four paddings. It follows the line's slant: the first quad's top
     * edge (corner 0 to 1) gives the reading direction, so a rotated line gets a rotated quad.
     * Corners are in the quad order 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     * Example: quads (0,0)-(10,10) and (10,0)-(20,10) with padding 1 give (-1,-1)-(21,11).
     * {@code quads} must not be empty.
     */
    public static AnnotQuad unionQuad(List<AnnotQuad> quads, float padLeft, float padTop, float padRight, float padBottom) {
        AnnotQuad first = quads.get(0);
        float ux = first.x1 - first.x0;
        float uy = first.y1 - first.y0;
        float len = (float) Math.hypot(ux, uy);
        if (len == 0f) {
            ux = 1f;
            uy = 0f;
        } else {
            ux /= len;
            uy /= len;
        }
        // Normal pointing from the top edge to the bottom edge, whichever way the y axis runs.
        float nx = -uy;
        float ny = ux;
        if ((first.x2 - first.x0) * nx + (first.y2 - first.y0) * ny < 0f) {
            nx = -nx;
            ny = -ny;
        }
        float minS = Float.POSITIVE_INFINITY, maxS = Float.NEGATIVE_INFINITY;
        float minT = Float.POSITIVE_INFINITY, maxT = Float.NEGATIVE_INFINITY;
        for (AnnotQuad quad : quads) {
            float[] pts = quad.toFloatArray();
            for (int i = 0; i < 8; i += 2) {
                float s = pts[i] * ux + pts[i + 1] * uy;
                float t = pts[i] * nx + pts[i + 1] * ny;
                minS = Math.min(minS, s);
                maxS = Math.max(maxS, s);
                minT = Math.min(minT, t);
                maxT = Math.max(maxT, t);
            }
        }
        minS -= padLeft;
        maxS += padRight;
        minT -= padTop;
        maxT += padBottom;
        return new AnnotQuad(
                ux * minS + nx * minT, uy * minS + ny * minT,
                ux * maxS + nx * minT, uy * maxS + ny * minT,
                ux * minS + nx * maxT, uy * minS + ny * maxT,
                ux * maxS + nx * maxT, uy * maxS + ny * maxT);
    }
}
