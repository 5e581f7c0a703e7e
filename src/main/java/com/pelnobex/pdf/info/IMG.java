package com.pelnobex.pdf.info;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Image loading of the reader (book covers, page previews), done by Glide with the application
 * context kept here at start.
 */
public final class IMG {
    public static Context context;

    private IMG() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Frees the decoded images held in memory, e.g. when the system runs low on memory. */
    public static void clearMemoryCache() {
        Context current = context;
        if (current != null) {
            Glide.get(current).clearMemory();
        }
    }
}
