package com.sysafen.ezteditor.feature.formatconvert;

import android.view.View;

// Routes a click to one of the batch screen's handlers, picked by selector.
public final class BatchFormatClickListener implements View.OnClickListener {
    public final int selector;
    public final BatchFormatConvertFragment fragment;

    /**
     * The selector is fixed at construction, so each button needs its own instance to reach a
     * different handler. (Selectors 1, 5 and the default, the add-files, clear and open-output
     * steps of an older screen, were dropped: nothing constructs them and the batch screen has no
     * such buttons; every unmatched value now cancels.)
     */
    public BatchFormatClickListener(BatchFormatConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: BatchFormatConvertFragment.onBackClick(fragment, view); return;
            case 2: BatchFormatConvertFragment.onTargetFormatClick(fragment, view); return;
            case 3: BatchFormatConvertFragment.onStartClick(fragment, view); return;
            // Selector 4 and any other value cancels.
            default: BatchFormatConvertFragment.onCancelClick(fragment, view); return;
        }
    }
}
