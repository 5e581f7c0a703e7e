/*
 * Defers one of three DocumentView actions as a Runnable. Kind 0 runs the unlock-gestures action,
 * kind 1 the social-lock action, and any other value runs doc on the same view.
 */
package com.sysafen.ezteditor.feature.editor;

public final class DocumentViewTask implements Runnable {
    public final DocumentView view;
    public final int kind;

    public DocumentViewTask(DocumentView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DocumentView.invokeUnlockGesturesAction(view);
                return;
            case 1:
                DocumentView.invokeSocialLockAction(view);
                return;
            default:
                DocumentView.doc(view);
                return;
        }
    }
}
