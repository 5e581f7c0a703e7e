/*
 * Forwards multi-choice dialog clicks to OfficeToPdfFragment, together with the shared
 * OfficePdfState, the clicked index and its new checked state. The call goes to either the slide
 * handler or the sheet handler, depending on the selector.
 */
package com.sysafen.ezteditor.feature.convert;

import android.content.DialogInterface;

public final class OfficePdfChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final int selector;

    public final OfficePdfState pdfState;

    public final OfficeToPdfFragment toPdfFragment;

    /**
     * The argument order selects the handler: fragment first sets selector 0, which routes to
     * onSlideChosen.
     */
    public OfficePdfChoiceListener(OfficeToPdfFragment officeToPdfFragment, OfficePdfState officePdfState) {
        this.selector = 0;
        this.toPdfFragment = officeToPdfFragment;
        this.pdfState = officePdfState;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        switch (this.selector) {
            case 0:
                OfficeToPdfFragment.onSlideChosen(this.pdfState, this.toPdfFragment, dialogInterface, which, isChecked);
                return;
            default:
                OfficeToPdfFragment.onSheetChosen(this.pdfState, this.toPdfFragment, dialogInterface, which, isChecked);
                return;
        }
    }

    /**
     * Takes the same two arguments in reverse order, which sets selector 1 and routes clicks to
     * onSheetChosen.
     */
    public OfficePdfChoiceListener(OfficePdfState officePdfState, OfficeToPdfFragment officeToPdfFragment) {
        this.selector = 1;
        this.pdfState = officePdfState;
        this.toPdfFragment = officeToPdfFragment;
    }
}
