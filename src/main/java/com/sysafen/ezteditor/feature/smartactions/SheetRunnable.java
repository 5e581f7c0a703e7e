/*
 * Runs a deferred sheet update chosen by kind. Kind 0 applies a chat stream update to the chat
 * sheet, and any other kind forwards a progress string to the smart-actions sheet. Both pass the
 * stored int argument.
 */
package com.sysafen.ezteditor.feature.smartactions;

public final class SheetRunnable implements Runnable {
    public final int argument;
    public final int kind;
    public final Object payload;
    public final AiBottomSheetDialogFragment fragment;

    public SheetRunnable(AiBottomSheetDialogFragment fragment, int argument, Object payload, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.argument = argument;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The payload must match the kind, an AiOfficeChatUpdate for 0 and a String otherwise, or
        // the cast fails when the task runs.
        switch (this.kind) {
            case 0:
                DocumentChatBottomSheet.applyStreamUpdate((DocumentChatBottomSheet) this.fragment, this.argument, (AiOfficeChatUpdate) this.payload);
                return;
            default:
                SmartActionsBottomSheet.forwardProgress((SmartActionsBottomSheet) this.fragment, this.argument, (String) this.payload);
                return;
        }
    }
}
