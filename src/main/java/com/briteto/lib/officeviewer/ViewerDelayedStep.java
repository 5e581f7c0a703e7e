package com.briteto.lib.officeviewer;

/**
 * Delayed steps of the Office viewer, posted to its handler or a view: kind 0 checks whether the
 * document finished drawing (and then builds the page thumbnails), kind 1 gives the search field
 * the keyboard once the search bar has appeared.
 */
public final class ViewerDelayedStep implements Runnable {
    public final OfficeViewerActivity activity;
    public final int kind;

    public ViewerDelayedStep(OfficeViewerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                OfficeViewerActivity.checkDrawState(activity);
                break;
            default:
                OfficeViewerActivity.focusSearchInput(activity);
                break;
        }
    }
}
