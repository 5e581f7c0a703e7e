package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;

/**
 * Kind 0 closes, 1 sends, and any other value retries preparation. Each handler gets the chat
 * sheet and the clicked view.
 */
public final class ChatClickListener implements View.OnClickListener {
    public final int kind;

    public final DocumentChatBottomSheet sheet;

    public ChatClickListener(DocumentChatBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // onCloseClick
                DocumentChatBottomSheet.onCloseClick(sheet, view);
            } break;
            case 1: { // onSendClick
                DocumentChatBottomSheet.onSendClick(sheet, view);
            } break;
            // The retry-preparation role was dropped: nothing constructs this table and the chat
            // sheet has no such step.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
