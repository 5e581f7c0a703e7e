/*
 * Starts a background PDF export of the activity's current document. It snapshots the editor
 * revision, the unsaved-edit flag and the edit generation, then takes a save token. It shows a
 * progress dialog and hands all of these, with the file-ready listener and error resource, to a
 * PdfExportTask. If the task cannot be started, the dialog and token are given back and an error
 * toast is shown.
 */
package app.pdf.render;

import android.widget.Toast;

import com.briteto.pdf.viewer.DocumentActivity;

public final class DocumentLoadRunnable
implements Runnable {
    public final DocumentActivity activity;
    public final boolean autoSave;
    public final FileReadyListener callback;
    public final int errorResId;
    public final String prefix;
    public final int titleResId;
    public final int messageResId;

    public DocumentLoadRunnable(DocumentActivity documentActivity, int titleResId, int messageResId, String prefix, boolean autoSave, FileReadyListener fileReadyListener, int errorResId) {
        this.activity = documentActivity;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.prefix = prefix;
        this.autoSave = autoSave;
        this.callback = fileReadyListener;
        this.errorResId = errorResId;
    }

    @Override
    public final void run() {
        DocumentActivity documentActivity = this.activity;
        int titleResId = this.titleResId;
        int messageResId = this.messageResId;
        String prefix = this.prefix;
        boolean autoSave = this.autoSave;
        FileReadyListener fileReadyListener = this.callback;
        int errorResId = this.errorResId;
        AnnotationSession document = documentActivity.document;
        // With no document there is nothing to export, so the method returns before taking a token
        // or showing any dialog.
        if (document == null) {
            return;
        }
        // These values are read before the task is created, so PdfExportTask receives the state as
        // it stood when the export was requested.
        long revision = ((AnnotationEditor) document).revision;
        boolean hasUnsavedEdits = documentActivity.hasUnsavedEdits();
        long editRevision = documentActivity.editGeneration;
        long saveToken = documentActivity.acquireSaveToken();
        // A token of 0 ends the run before any dialog is shown or any task is created.
        if (saveToken == 0L) {
            return;
        }
        documentActivity.showProgressDialog(titleResId, messageResId, false, null);
        PdfExportTask pdfExportTask = new PdfExportTask(documentActivity, prefix, document, autoSave, revision, hasUnsavedEdits, editRevision, saveToken, fileReadyListener, errorResId);
        try {
            pdfExportTask.execute(new Void[0]);
            return;
        }
        catch (RuntimeException runtimeException) {
            documentActivity.dismissProgressDialog();
            documentActivity.finishSaveTask(saveToken);
            Toast.makeText(documentActivity, documentActivity.getString(errorResId, new Object[]{documentActivity.errorText(runtimeException)}), Toast.LENGTH_LONG).show();
            return;
        }
    }
}
