package com.ixronia.base.ui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Size of the screen the app is shown on, in pixels, from the context's display metrics. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
