package com.pelnobex.pdf.info;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Tinted copies of the reader's icons, kept by drawable id and colour so a tint is made once.
 */
public final class TintUtil {
    public static final Map<String, Drawable> cache = new HashMap<>();

    private TintUtil() {
    }

    /** Drops every tinted copy (low memory, theme change). */
    public static void clean() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
