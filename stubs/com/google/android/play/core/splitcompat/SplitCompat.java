// Stand-in for Play Feature Delivery's SplitCompat (com.google.android.play.core.splitcompat).
package com.google.android.play.core.splitcompat;

import android.content.Context;

/** Makes installed on-demand modules loadable; no module is ever installed here. */
public final class SplitCompat {
    private SplitCompat() {
    }

    /** Nothing to add to the context's class path; reports success as there is no failure. */
    public static boolean install(Context context) {
        return true;
    }
}
