package com.sysafen.ezteditor.feature.smartactions;

/**
 * Any kind but 0 needs a DocumentSummaryBottomSheet, or run throws ClassCastException; it draws
 * the sheet's pending streamed summary.
 */
public final class SheetRunnableDispatcher implements Runnable {
    public final int kind;

    public final Object payload;

    public SheetRunnableDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 (clearPadding on an ArrayList) was dropped: nothing constructs this table and
            // no such step exists.
            case 0:
                throw new IllegalArgumentException("kind " + kind);
            default: { // runPendingSummary
                DocumentSummaryBottomSheet.runPendingSummary((DocumentSummaryBottomSheet) payload);
            }
        }
    }
}
