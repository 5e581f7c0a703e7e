package com.sysafen.ezteditor.feature.editor;

import android.view.View;

public final class PdfReflowClickListener implements View.OnClickListener {
    public final PdfReflowView view;
    public final int kind;

    public PdfReflowClickListener(PdfReflowView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // Case 2 comes before case 1, but only the value matters. Any kind other than 0-2 runs the
        // error exit.
        switch (kind) {
            case 0:
                // this.view is the reflow view; the bare view is the clicked one.
                PdfReflowView.onCancelClick(this.view, view);
                return;
            case 2:
                PdfReflowView.onScannedNoticeExit(this.view, view);
                return;
            case 1:
                PdfReflowView.onOcrClick(this.view, view);
                return;
            default:
                PdfReflowView.onErrorExit(this.view, view);
                return;
        }
    }
}
