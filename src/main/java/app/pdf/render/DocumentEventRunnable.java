/*
 * Dispatches an activity event chosen by eventId. Ids 0 to 8 each call an activity method or
 * launch a system document picker, and any other id finishes the activity. Case 0 marks recovery
 * for an undoable direct edit and then refreshes the chrome. Case 6 saves in place or asks for a
 * new file, and case 8 asks for a PDF to open.
 */
package app.pdf.render;

import android.content.Intent;
import android.net.Uri;

import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;

public final class DocumentEventRunnable
implements Runnable {
    public final DocumentActivity activity;
    public final int eventId;

    public DocumentEventRunnable(DocumentActivity documentActivity, int eventId) {
        this.eventId = eventId;
        this.activity = documentActivity;
    }

    @Override
    public final void run() {
        int eventId = this.eventId;
        DocumentActivity docActivity = this.activity;
        switch (eventId) {
            case 0: {
                // A committed content edit the page's engine can undo is a change still to save.
                editor.input.EditorController contentEditor = docActivity.currentDirectEditor();
                if (docActivity.directEditMode && !docActivity.recoveryMarked && contentEditor != null && contentEditor.session.canUndo) {
                    docActivity.markRecovery("content");
                }
                // When flushPending is set, refreshChrome is called and chromeHost.onLoaded is
                // skipped. Otherwise onLoaded is called only if a chromeHost exists.
                if (docActivity.flushPending) {
                    docActivity.refreshChrome();
                } else if (docActivity.chromeHost != null) {
                    docActivity.chromeHost.onLoaded();
                }
                return;
            }
            case 1: {
                docActivity.exitOtherModes("content");
                return;
            }
            case 2: {
                docActivity.showSourceViewer(false);
                return;
            }
            case 3: {
                docActivity.promptSaveBeforeClose();
                return;
            }
            case 4: {
                docActivity.updateNativeAdState();
                return;
            }
            case 5: {
                // Back handling runs only while the activity is alive. destroyed (set by
                // DocumentActionRunnable case 3) and Android's isFinishing and isDestroyed must
                // all be false.
                if (!docActivity.destroyed && !docActivity.isFinishing() && !docActivity.isDestroyed()) {
                    docActivity.handleBackNavigation();
                }
                return;
            }
            case 6: {
                Uri uri = docActivity.docUri;
                // Writes straight back to docUri unless there is no URI or requireSaveAs is set.
                // In those cases the system create-document picker opens with request code 1.
                if (uri != null && !docActivity.requireSaveAs) {
                    DocumentActivity.saveToUri(docActivity, uri);
                } else {
                    Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("application/pdf");
                    // The suggested file name is docTitle passed through withSuffix with
                    // "-edited".
                    intent.putExtra("android.intent.extra.TITLE", DocumentActivity.withSuffix(docActivity.docTitle, "-edited"));
                    ExternalOpenAdsBridge.pendingOpenAds();
                    docActivity.startActivityForResult(intent, 1);
                }
                return;
            }
            case 7: {
                docActivity.runPendingAction();
                return;
            }
            case 8: {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/pdf");
                // Read permission is requested for the chosen URI, and the choice comes back
                // through onActivityResult with request code 8.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ExternalOpenAdsBridge.pendingOpenAds();
                docActivity.startActivityForResult(intent, 8);
                return;
            }
            // Any eventId above 8 or below 0 finishes the activity.
            default: {
                docActivity.finish();
                return;
            }
        }
    }
}
