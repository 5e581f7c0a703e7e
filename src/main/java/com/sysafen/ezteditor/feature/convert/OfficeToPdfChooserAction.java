/*
 * Wraps one of two OfficeToPdfFragment chooser openers as a no-argument Action returning Unit.
 * Selector 0 opens the slide chooser; any other value opens the sheet chooser.
 */
package com.sysafen.ezteditor.feature.convert;

import functions.Action;

public final class OfficeToPdfChooserAction implements Action {
    public final int selector;

    public final OfficeToPdfFragment fragment;

    public OfficeToPdfChooserAction(OfficeToPdfFragment officeToPdfFragment, int selector) {
        this.selector = selector;
        this.fragment = officeToPdfFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                OfficeToPdfFragment.openSlideChooser(this.fragment);
                return kotlin.Unit.INSTANCE;
            default:
                OfficeToPdfFragment.openSheetChooser(this.fragment);
                return kotlin.Unit.INSTANCE;
        }
    }
}
