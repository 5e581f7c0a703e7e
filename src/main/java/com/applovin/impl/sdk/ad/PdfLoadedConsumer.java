package com.applovin.impl.sdk.ad;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.briteto.adapter.PreViewPageAdapter;

/**
 * One result callback serving several owners, told apart by kind. The owner must be the type its
 * case casts to.
 */
public final class PdfLoadedConsumer implements Consumer<Object> {
    public final Object owner;
    public final int kind;

    public PdfLoadedConsumer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            // ToolPresenter.loadPdfDocument's result for a page-preview adapter: the opened
            // (PdfiumCore, PdfDocument) pair, or null when the file did not open.
            case 2:
                PreViewPageAdapter.dispatchPdfLoaded((PreViewPageAdapter) owner, (Pair) value);
                break;
            default:
                throw new IllegalStateException("No result handler for kind " + kind);
        }
    }
}
