// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers loads of the stand-in: "no fill", posted on the main thread as the real SDK answers
 * (never inside the load call), so callers' state is set before their callback runs.
 */
public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    /** Tells a full-screen ad callback that no ad came. */
    public static void report(final AdLoadCallback<?> callback) {
        if (callback == null) return;
        MAIN.post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }

    /** Tells a banner or native ad listener that no ad came. */
    public static void report(final AdListener listener) {
        if (listener == null) return;
        MAIN.post(() -> listener.onAdFailedToLoad(LoadAdError.noFill()));
    }
}
