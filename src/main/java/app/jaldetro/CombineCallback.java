package app.jaldetro;

import android.widget.Toast;

import app.editor.Result;
import app.editor.ResultCallback;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.PdfViewBase;

import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;

/**
 * Result of appending another PDF to the open one. {@code pagesBefore} is the page count taken
 * before the combine: when the document grew, the document view reloads its pages and the chrome
 * refreshes, so the new pages and the unsaved state show. A failure or a document that did not
 * grow reports the combine as failed.
 */
public final class CombineCallback implements ResultCallback {
    public final int pagesBefore;
    public final DocumentActivity activity;
    public final AnnotationEditor editor;

    public CombineCallback(int pagesBefore, DocumentActivity activity, AnnotationEditor editor) {
        this.pagesBefore = pagesBefore;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public final void onResult(Object value) {
        Result result = (Result) value;
        DocumentActivity activity = this.activity;
        // The result is dropped when the activity closed or opened another document meanwhile.
        if (activity.isFinishing() || activity.document != editor) {
            return;
        }
        if (result != null && result.isSuccess() && editor.pageCount() > pagesBefore) {
            PdfViewBase view = activity.docView;
            if (view != null) {
                view.reloadPages();
            }
            // No history shows the appended pages, so the edit session's unsaved flag keeps them
            // (one is begun outside any mode, as REDACT does), and back offers to save; the
            // session's page count is the one before them, so Discard takes them off again.
            if (!activity.editSessionActive) {
                activity.beginEditSession(false);
                activity.baselinePageCount = pagesBefore;
            }
            activity.unsavedFlag.value = true;
            activity.refreshChrome();
            return;
        }
        String reason = result != null && result.error != null ? activity.errorText(result.error)
                : activity.getString(R.string.chrome_reason_rejected);
        Toast.makeText(activity, activity.getString(R.string.chrome_more_combine_failed, reason),
                Toast.LENGTH_LONG).show();
    }
}
