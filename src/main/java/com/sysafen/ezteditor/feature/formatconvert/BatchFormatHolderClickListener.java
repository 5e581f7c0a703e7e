package com.sysafen.ezteditor.feature.formatconvert;

import android.view.View;

// Routes a click on a batch item row to one of the holder's handlers, picked by selector.
public final class BatchFormatHolderClickListener implements View.OnClickListener {
    public final int selector;
    public final FormatConvertResult result;
    public final BatchFormatItemAdapter adapter;

    /**
     * The result is captured when the listener is built, so a click acts on that result even if
     * the row later shows another one.
     */
    public BatchFormatHolderClickListener(FormatConvertResult result, BatchFormatItemAdapter adapter, int selector) {
        this.selector = selector;
        this.result = result;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0: BatchFormatItemAdapter.onOpenClick(result, adapter, view); return;
            case 1: BatchFormatItemAdapter.onShareClick(result, adapter, view); return;
            // Any selector other than 0 or 1 runs the row's third button, save (the row has open,
            // save and share only; the retry it was called by is the screen's, not a row's).
            default: BatchFormatItemAdapter.onSaveClick(result, adapter, view); return;
        }
    }
}
