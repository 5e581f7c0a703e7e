package com.sysafen.ezteditor.feature.smartactions;

/**
 * Posted tasks chosen by kind: 0, the chat sheet's status text; 1, the smart-actions sheet's
 * streamed summary.
 */
public final class SheetStatusRunnable implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;

    public SheetStatusRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DocumentChatBottomSheet.updateStatusText((DocumentChatBottomSheet) this.target, (String) this.argument);
                return;
            case 1:
                SmartActionsBottomSheet.queueSummaryUpdate((SmartActionsBottomSheet) this.target, (AiOfficeSummaryUpdate) this.argument);
                return;
            // Kind 2 (runAction) and the default (configureSheetBehavior) were dropped: nothing
            // constructs this table and the smart-actions sheet has neither step.
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
