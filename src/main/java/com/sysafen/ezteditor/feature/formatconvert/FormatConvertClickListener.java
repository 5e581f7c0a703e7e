package com.sysafen.ezteditor.feature.formatconvert;

import android.view.View;

// Routes a click to one of the convert screen's handlers, picked by selector.
public final class FormatConvertClickListener implements View.OnClickListener {
    public final int selector;
    public final FormatConvertFragment fragment;

    /**
     * The selector is fixed at construction; each button needs its own instance. (Selector 1, the
     * pick-file step of an older screen, was dropped: nothing constructs it and the screen takes its
     * source from its arguments, with no file picker; 1 now shares like any other unmatched value.)
     */
    public FormatConvertClickListener(FormatConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: FormatConvertFragment.onBackClick(fragment, view); return;
            case 2: FormatConvertFragment.onTargetFormatClick(fragment, view); return;
            case 3: FormatConvertFragment.onConvertClick(fragment, view); return;
            case 4: FormatConvertFragment.onOpenResultClick(fragment, view); return;
            // Any selector outside 0 to 4, negatives included, shares the result.
            default: FormatConvertFragment.onShareResultClick(fragment, view); return;
        }
    }
}
