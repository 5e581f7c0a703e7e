/*
 * Exports a selection of pages as images, creating one document per page under targetUri and
 * showing progress in the activity's progress dialog. The page indices are copied from
 * pageSelection.target. Each index is checked against the editor's page count before its document
 * is created and the page is rendered into it. If the activity is destroyed during the loop, or
 * any step throws, deletion is attempted for every document created so far, and any deletion
 * failure is ignored. finishExport(docId) is called on completion and also on cancellation.
 */
package app.pdf.render;

import android.net.Uri;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

import java.io.IOException;
import java.util.ArrayList;

import chrome.ProgressCardDialog;
import ui.AnimationListener;

public final class ImageExportTask extends AsyncTask<Void, Integer, LoadResult> {
    public final DocumentActivity activity;
    public final AnimationListener pageSelection;
    public final AnnotationSession source;
    public final Uri targetUri;
    public final long docId;

    public ImageExportTask(
            DocumentActivity activity,
            AnimationListener pageSelection,
            AnnotationSession source,
            Uri targetUri,
            long docId) {
        this.activity = activity;
        this.pageSelection = pageSelection;
        this.source = source;
        this.targetUri = targetUri;
        this.docId = docId;
    }

    @Override
    public final LoadResult doInBackground(Void... params) {
        ArrayList<Uri> created = new ArrayList<>();
        try {
            // The array is cloned so that later changes to the selection cannot change the loop
            // while it runs.
            int[] pages = ((int[]) pageSelection.target).clone();
            for (int i = 0; i < pages.length; i++) {
                // Destruction is checked before each page, and it produces a result flagged
                // recoverable with a count of 0, which onPostExecute shows as cancelled.
                if (activity.destroyed) {
                    for (Uri uri : created) {
                        try {
                            DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
                        } catch (Exception ignored) {
                        }
                    }
                    return new LoadResult(0, null, true);
                }
                int page = pages[i];
                if (page < 0 || page >= ((AnnotationEditor) source).pageCount()) {
                    // The message is one-based. Example: with 5 pages, index 5 gives "Page 6 is
                    // out of range".
                    throw new IOException("Page " + (page + 1) + " is out of range");
                }
                Uri out = DocumentActivity.createPageImageDocument(activity, targetUri, page, pageSelection);
                // The document is recorded before rendering, so a failure inside exportPageImage
                // also deletes this partly written document.
                created.add(out);
                DocumentActivity.exportPageImage(activity, source, page, out, pageSelection);
                // Example: after the third of four pages the published values are (3, 4).
                publishProgress(i + 1, pages.length);
            }
            return new LoadResult(created.size(), null, false);
        } catch (Exception e) {
            for (Uri uri : created) {
                try {
                    DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
                } catch (Exception ignored) {
                }
            }
            // A failure after the activity is destroyed is reported as a cancellation, not as an
            // error.
            if (activity.destroyed) {
                return new LoadResult(0, null, true);
            }
            return new LoadResult(0, e, false);
        }
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        if (values.length < 2) {
            return;
        }
        ProgressCardDialog dialog = activity.progressDialog;
        if (dialog == null) {
            return;
        }
        String message = activity.getString(
                R.string.chrome_more_export_images_progress,
                values[0],
                values[1]);
        dialog.updateProgress(values[0], values[1], message);
    }

    @Override
    public final void onPostExecute(LoadResult result) {
        // The activity is told the export is over before any toast, whatever the outcome.
        activity.finishExport(docId);
        if (result.recoverable) {
            Toast.makeText(activity, R.string.chrome_more_export_images_cancelled, Toast.LENGTH_SHORT).show();
        } else if (result.error != null) {
            String message = activity.getString(
                    R.string.chrome_more_export_images_failed,
                    activity.errorText(result.error));
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            // On success, code holds the number of documents created, which is the length of the
            // page selection.
            String message = activity.getString(R.string.chrome_more_export_images_saved, result.code);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCancelled(LoadResult result) {
        activity.finishExport(docId);
    }
}
