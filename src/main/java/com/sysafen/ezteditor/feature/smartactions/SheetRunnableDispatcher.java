package com.sysafen.ezteditor.feature.smartactions;

import java.util.ArrayList;

/**
 * Kind 0 needs an ArrayList payload. Any other kind needs a DocumentSummaryBottomSheet, or run
 * throws ClassCastException.
 */
public final class SheetRunnableDispatcher implements Runnable {
    public final int kind;

    public final Object payload;

    public SheetRunnableDispatcher(Object list, int ordinal) {
        this.kind = ordinal;
        this.payload = list;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // clearPadding
                AiBottomSheetDialogFragmentKt.clearPadding((ArrayList) payload);
            } break;
            default: { // runPendingSummary
                DocumentSummaryBottomSheet.runPendingSummary((DocumentSummaryBottomSheet) payload);
            }
        }
    }
}
