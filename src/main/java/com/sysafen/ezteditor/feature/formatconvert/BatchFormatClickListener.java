package com.sysafen.ezteditor.feature.formatconvert;

import android.view.View;

// Routes a click to one of the batch screen's handlers, picked by selector.
public final class BatchFormatClickListener implements View.OnClickListener {
    public final int selector;
    public final BatchFormatConvertFragment fragment;

    /**
     * The selector is fixed at construction, so each button needs its own instance to reach a
     * different handler.
     */
    public BatchFormatClickListener(BatchFormatConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: BatchFormatConvertFragment.onBackClick(fragment, view); return;
            case 1: BatchFormatConvertFragment.onAddFilesClick(fragment, view); return;
            case 2: BatchFormatConvertFragment.onTargetFormatClick(fragment, view); return;
            case 3: BatchFormatConvertFragment.onStartClick(fragment, view); return;
            case 4: BatchFormatConvertFragment.onCancelClick(fragment, view); return;
            case 5: BatchFormatConvertFragment.onClearClick(fragment, view); return;
            // Any selector outside 0 to 5, negatives included, opens the output.
            default: BatchFormatConvertFragment.onOpenOutputClick(fragment, view); return;
        }
    }
}
