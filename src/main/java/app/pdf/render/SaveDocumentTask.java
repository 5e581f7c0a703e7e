/*
 * Saves the open document in the background, then brings the activity's edit state in line once
 * the save ends. doInBackground creates a temporary PDF in the cache and hands it to the
 * activity's close gate, returning any exception as its result. onPostExecute reloads the view
 * state if the same document is still open and reports failure or success. It resets the saved
 * baselines only when no edit generation has passed since the task was built. Cancelled and
 * completed paths both end in finishSaveTask for this revision.
 */
package app.pdf.render;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import app.bridge.TaggedHolder;
import app.pdf.storage.SettingsResult;
import app.editor.TextEditQueue;

import java.io.File;

public final class SaveDocumentTask extends AsyncTask {
    public final DocumentActivity activity;
    public final AnnotationSession document;
    public final Uri outputUri;
    public final long generation;
    public final long position;
    public final boolean keepView;
    public final String title;
    public final long revision;
    public SaveDocumentTask(DocumentActivity activity, AnnotationSession document, Uri outputUri, long generation, long position, boolean keepView, String title, long revision) {
        this.activity = activity;
        this.document = document;
        this.outputUri = outputUri;
        this.generation = generation;
        this.position = position;
        this.keepView = keepView;
        this.title = title;
        this.revision = revision;
    }

    @Override public final Object doInBackground(Object[] params) {
        DocumentActivity activity1 = activity;
        try {
            File file = File.createTempFile("ezpdf-save-", ".pdf", activity1.getCacheDir());
            // The save work is delegated along with this task's callbacks; returning null marks
            // success for onPostExecute.
            activity1.closeGate.saveSettings(file, new TaggedHolder(this, 26), new SettingsResult(this));
            return null;
        }
            catch (Exception exception) { return exception; }
    }

    /**
     * The exception is not reported here; the pending action runs and the save is closed out for
     * this revision.
     */
    @Override public final void onCancelled(Object result) {
        Exception e = (Exception) result;
        DocumentActivity activity = this.activity;
        activity.runPendingAction();
        activity.finishSaveTask(revision);
    }

    @Override public final void onPostExecute(Object result) {
        Exception failure = (Exception) result;
        long revision = this.revision;
        DocumentActivity activity = this.activity;
        // The finally block clears pendingCloseSave and calls finishSaveTask even if a step below
        // throws.
        try {
            AnnotationSession doc = activity.document;
            AnnotationSession saved = document;
            long generation = this.generation;
            // current is true only if the same document object is open and editGeneration has not
            // moved since the task was built. For example, with 5 captured and 6 now, current is
            // false and the baselines stay as they were.
            boolean current = doc == saved && generation == activity.editGeneration;
            if (doc == saved) {
                // The reload state is applied whenever the same document is open, even when the
                // save failed.
                activity.applyReloadState(saved, position, keepView, generation);
                PdfViewBase view = activity.docView;
                if (view != null) {
                    View displayedView = view.getDisplayedView();
                    if (displayedView instanceof app.pdf.render.PdfPageView) {
                        ((app.pdf.render.PdfPageView) displayedView).requestRedraw(null);
                    }
                }
            }
            if (failure != null) {
                Toast.makeText(activity, activity.getString(R.string.chrome_doc_save_failed)
                        + ": " + activity.errorText(failure), Toast.LENGTH_LONG).show();
                activity.runPendingAction();
            } else {
                boolean requeueAction = false;
                // The same conditions are checked again after applyReloadState, which runs between
                // the capture of current and this point.
                if (current && activity.document == saved && saved != null && generation == activity.editGeneration) {
                    activity.unsavedFlag.value = false;
                    AnnotationEditor editor = (app.pdf.render.AnnotationEditor) saved;
                    activity.baselineAnnotationHistory = editor.undoDepth();
                    activity.baselineFormHistory = editor.historySize();
                    activity.baselineFormVersion = editor.latestHistoryRevision();
                    activity.recoveryMarked = false;
                    // This is read after the new baselines are stored; only a false answer clears
                    // the change flags.
                    requeueAction = activity.hasUnsavedEdits();
                    if (!requeueAction) {
                        activity.pageChanged = activity.contentChanged = activity.formChanged = false;
                    }
                    // Bumping the generation means any other save task built with the old value no
                    // longer counts as current.
                    activity.editGeneration++;
                }
                // The new location is adopted even when edits arrived during the save, because the
                // file was still written to outputUri.
                if (activity.document == saved) {
                    activity.docUri = outputUri;
                    activity.requireSaveAs = false;
                    // The recovery record is re-keyed to the new Uri string, and the title is
                    // kept.
                    activity.docKey = activity.docUri.toString();
                    activity.recoveryStore.replaceRecoveryState(title, activity.docKey,
                            activity.docUri != null ? activity.docUri.toString() : null);
                    activity.recoveryMarked = false;
                }
                if (activity.chromeHost != null) {
                    activity.chromeHost.refreshInsets();
                }
                // Report any edit that failed to materialise before the save.
                String droppedEdits = null;
                PdfViewBase viewches = activity.docView;
                if (viewches != null && viewches.directEditor != null) {
                    // The queued error is read and cleared, so a dropped edit is reported once.
                    TextEditQueue queue = (TextEditQueue) viewches.directEditor.session.queuedTasks;
                    droppedEdits = queue.error;
                    queue.error = null;
                }
                if (droppedEdits != null) {
                    Log.w("EzPdf", "saved with an unmaterialised edit: " + droppedEdits);
                    Toast.makeText(activity, activity.getString(R.string.chrome_doc_saved_edits_dropped)
                            + ": " + droppedEdits, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.chrome_doc_saved, Toast.LENGTH_SHORT).show();
                }
                // Edits remain, so the pending action runs and recovery is marked with a mode:
                // "page" if pageChanged, else "form" if content or form changed, else "content".
                if (requeueAction) {
                    activity.runPendingAction();
                    String mode = activity.pageChanged ? "page" : (activity.contentChanged || activity.formChanged ? "form" : "content");
                    activity.markRecovery(mode);
                } else if (activity.pendingCloseSave) {
                    activity.clearModes();
                    activity.runPendingAction();
                }
            }
            // The chrome is refreshed only while the saved document is still the open one.
            if (activity.document == saved) {
                activity.refreshChrome();
            }
        } finally { activity.pendingCloseSave = false; activity.finishSaveTask(revision); }
    }
}
