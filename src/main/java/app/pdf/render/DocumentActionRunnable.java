/*
 * Runs one of several document-activity actions chosen by actionId, so one Runnable class can be
 * posted for each. Ids 0 to 3 discard changes, set pendingCloseSave and start the save flow,
 * continue the pending action, or mark the activity destroyed and release its render handle. Any
 * other id continues the pending AI action.
 */
package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

public final class DocumentActionRunnable implements Runnable {
    public final int actionId;
    public final DocumentActivity activity;

    public DocumentActionRunnable(DocumentActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.actionId) {
            case 0: {
                this.activity.discardChanges();
                return;
            }
            case 1: {
                DocumentActivity documentActivity = this.activity;
                AnnotationSession document = documentActivity.document;
                if (document != null) {
                    AnnotationEditor editor = (AnnotationEditor) document;
                    // With a zero pdfCore.handle, the annotation store, page caches and chrome are
                    // left alone. pendingCloseSave and the save flow below still run.
                    if (editor.pdfCore.handle != 0) {
                        editor.annotationStore.invalidate();
                        editor.notifyChanged();
                        if (documentActivity.docView != null) {
                            documentActivity.docView.clearPageCaches();
                        }
                        documentActivity.exitOtherModes("content");
                        documentActivity.refreshChrome();
                    }
                }
                documentActivity.pendingCloseSave = true;
                // When startSaveFlow returns true, the pending action is not run here. When it
                // returns false, the pending action runs at once.
                if (documentActivity.startSaveFlow()) return;
                documentActivity.runPendingAction();
                return;
            }
            case 2: {
                this.activity.runPendingAction();
                return;
            }
            case 3: {
                DocumentActivity documentActivity = this.activity;
                // destroyed is set before the handle check, so it is set even when renderHandle is
                // null. Guards such as the back-navigation check in DocumentEventRunnable read
                // this flag.
                documentActivity.destroyed = true;
                NativeDocumentHandle renderHandle = documentActivity.renderHandle;
                if (renderHandle == null) return;
                renderHandle.release();
                return;
            }
            // Every actionId other than 0 to 3 lands here.
            default: {
                this.activity.runPendingAiAction();
                return;
            }
        }
    }
}
