/*
 * Routes button clicks on the Office-to-PDF screen to static handlers on OfficeToPdfFragment,
 * passing the fragment and the clicked view. A selector fixed per instance picks one of thirteen
 * handlers, so many buttons can share this one class, each through its own instance.
 */
package com.sysafen.ezteditor.feature.convert;

import android.view.View;

public final class OfficeToPdfClickListener implements View.OnClickListener {
    /**
     * Valid values are 0 to 12; anything else is not rejected and behaves like 12.
     */
    public final int selector;

    public final OfficeToPdfFragment fragment;

    public OfficeToPdfClickListener(OfficeToPdfFragment officeToPdfFragment, int selector) {
        this.selector = selector;
        this.fragment = officeToPdfFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                OfficeToPdfFragment.onCancelClick(this.fragment, view);
                return;
            case 1:
                OfficeToPdfFragment.onStartClick(this.fragment, view);
                return;
            case 2:
                OfficeToPdfFragment.onShareClick(this.fragment, view);
                return;
            case 3:
                OfficeToPdfFragment.onSaveClick(this.fragment, view);
                return;
            case 4:
                OfficeToPdfFragment.onOpenClick(this.fragment, view);
                return;
            case 5:
                OfficeToPdfFragment.onRetryClick(this.fragment, view);
                return;
            case 6:
                OfficeToPdfFragment.onCloseClick(this.fragment, view);
                return;
            case 7:
                OfficeToPdfFragment.onDoneClick(this.fragment, view);
                return;
            case 8:
                // Selector 8 toggles every sheet at once; its slide counterpart sits in the
                // default branch.
                OfficeToPdfFragment.toggleAllSheets(this.fragment, view);
                return;
            case 9:
                OfficeToPdfFragment.onSlidePreviewClick(this.fragment, view);
                return;
            case 10:
                OfficeToPdfFragment.onSheetPreviewClick(this.fragment, view);
                return;
            case 11:
                OfficeToPdfFragment.onBackClick(this.fragment, view);
                return;
            // Selector 12, and any value not matched above, toggles all slides.
            default:
                OfficeToPdfFragment.toggleAllSlides(this.fragment, view);
                return;
        }
    }
}
