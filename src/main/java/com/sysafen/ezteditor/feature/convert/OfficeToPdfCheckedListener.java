/*
 * Forwards checkbox or switch changes on the Office-to-PDF screen to OfficeToPdfFragment. The
 * selector fixed at construction chooses the notes, hidden, or print-area handler, and the button
 * and its new state are passed on.
 */
package com.sysafen.ezteditor.feature.convert;

import android.widget.CompoundButton;

public final class OfficeToPdfCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int selector;

    public final OfficeToPdfFragment fragment;

    public OfficeToPdfCheckedListener(OfficeToPdfFragment officeToPdfFragment, int selector) {
        this.selector = selector;
        this.fragment = officeToPdfFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.selector) {
            case 0:
                OfficeToPdfFragment.onIncludeNotesChanged(this.fragment, compoundButton, isChecked);
                return;
            case 1:
                OfficeToPdfFragment.onIncludeHiddenChanged(this.fragment, compoundButton, isChecked);
                return;
            // Selector 2, and any value other than 0 or 1, reaches the print-areas handler.
            default:
                OfficeToPdfFragment.onUsePrintAreasChanged(this.fragment, compoundButton, isChecked);
                return;
        }
    }
}
