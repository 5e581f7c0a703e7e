// Not a stand-in: opens to app.support.MultiTaskHelper (type 7, an app bar's window-insets
// listener) Material's own package-private AppBarLayout.onWindowInsetChanged, which keeps the
// insets the bar draws its status-bar foreground under.
package com.google.android.material.appbar;

import androidx.core.view.WindowInsetsCompat;

public final class AppBarInsets {
    private AppBarInsets() {
    }

    /** Hands {@code insets} to the bar, as its own listener does; returns them unconsumed. */
    public static WindowInsetsCompat onWindowInsetChanged(AppBarLayout bar, WindowInsetsCompat insets) {
        return bar.onWindowInsetChanged(insets);
    }
}
