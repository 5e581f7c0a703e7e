/*
 * Routes clicks on the PDF reflow view's buttons by kind. Kind 1 starts OCR; every other kind asks
 * the host to exit, and kind 0 first cancels the import.
 */
package com.sysafen.ezteditor.feature.editor;

import android.view.View;

public final class PdfReflowClickListener implements View.OnClickListener {
    public final PdfReflowView view;
    public final int kind;

    public PdfReflowClickListener(PdfReflowView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    /**
     * The clicked View parameter shadows the field, hence this.view for the reflow view; the
     * clicked view itself is unused.
     */
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                this.view.cancelImport();
                fire(this.view.getOnExitRequested());
                return;
            // Kind 2 and the default behave the same: both request exit with no cancel.
            case 2:
                fire(this.view.getOnExitRequested());
                return;
            case 1:
                this.view.runOcr();
                return;
            default:
                fire(this.view.getOnExitRequested());
                return;
        }
    }

    /** Asks the host to leave the reflow view, as the view's own buttons do: nothing when unset. */
    private static void fire(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        if (callback != null) callback.invoke();
    }
}
