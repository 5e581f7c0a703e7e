package com.sysafen.ezteditor.feature.smartactions;

/**
 * Every kind scrolls to the latest message. (Kind 1, a smooth scroll, and the default, the scroll
 * after an older sheet's keyboard-inset animation, were dropped: nothing constructs them, and the
 * chat sheet now jumps to the newest message itself and installs no inset animation.)
 */
public final class ChatRunnable implements Runnable {
    public final int kind;

    public final DocumentChatBottomSheet sheet;

    public ChatRunnable(DocumentChatBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void run() {
        DocumentChatBottomSheet.scrollToLatestMessage(sheet);
    }
}
