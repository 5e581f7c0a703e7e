package com.pelnobex.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the reader, from the display metrics read at {@link #init}
 * (the application context, at process start).
 */
public final class Dips {
    private static DisplayMetrics metrics;

    private Dips() {
    }

    public static void init(Context context) {
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    private static DisplayMetrics metrics() {
        DisplayMetrics current = metrics;
        return current != null ? current : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    /** {@code dp} in pixels, rounded; at density 2.75, 16 dp is 44 px. */
    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }

    public static int screenWidth() {
        return metrics().widthPixels;
    }

    public static int screenHeight() {
        return metrics().heightPixels;
    }

    public static int screenWidthDP() {
        return Math.round(metrics().widthPixels / metrics().density);
    }
}
