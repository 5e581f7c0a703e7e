package com.briteto.lib.officeviewer;

import android.view.ViewTreeObserver;

/**
 * Counts the draws of the Office document view, so the viewer can tell when rendering has
 * settled before it builds the page thumbnails: kind 0 for a Word document, kind 1 for a
 * presentation.
 */
public final class DocumentDrawCounter implements ViewTreeObserver.OnDrawListener {
    public final OfficeViewerActivity activity;
    public final int kind;

    public DocumentDrawCounter(OfficeViewerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onDraw() {
        switch (kind) {
            case 0:
                OfficeViewerActivity.countDraw(activity);
                break;
            default:
                OfficeViewerActivity.increaseDrawCountFromInit(activity);
                break;
        }
    }
}
