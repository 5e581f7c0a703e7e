package com.sysafen.ezteditor.feature.smartactions;

/**
 * Kinds 0 and 1 both scroll to the latest message, plain and smooth respectively. Any other value
 * runs the scroll that follows the inset animation.
 */
public final class ChatRunnable implements Runnable {
    public final int kind;

    public final DocumentChatBottomSheet sheet;

    public ChatRunnable(DocumentChatBottomSheet stateMachine, int ordinal) {
        this.kind = ordinal;
        this.sheet = stateMachine;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // scrollToLatestMessage
                DocumentChatBottomSheet.scrollToLatestMessage(sheet);
            } break;
            case 1: { // smoothScrollToLatest
                DocumentChatBottomSheet.smoothScrollToLatest(sheet);
            } break;
            default: { // scrollAfterAnimation
                DocumentChatBottomSheet$installImeInsets$2.scrollAfterAnimation(sheet);
            }
        }
    }
}
