package com.facebook.ads;

import android.window.OnBackInvokedCallback;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * The Android 13+ back callback an activity registers with its OnBackInvokedDispatcher, so the
 * system back gesture reaches the activity's own back handling. Which activity it serves is told
 * by {@code kind}.
 *
 * <p>Kind 1: com.briteto.pdf.viewer.DocumentActivity, whose back goes to the innermost open
 * sheet, mode or page history before leaving (handleBackNavigation).
 */
public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final int kind;
    public final Object owner;

    public BackInvokedHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** Passes the back gesture to the owner's back handling. */
    @Override
    public void onBackInvoked() {
        if (kind == 1) {
            ((DocumentActivity) owner).handleBackNavigation();
        }
    }
}
