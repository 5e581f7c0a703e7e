/*
 * Exports a snapshot of an annotation session to a new PDF in the app cache, off the UI thread.
 * doInBackground first prunes day-old entries from the pdf-tools cache folder, then writes the
 * snapshot through DocumentActivity.writeSnapshot and returns a FileError that holds either the
 * file or the exception. onPostExecute restores the activity's reload state if the same document
 * is still open, always dismisses the progress dialog and finishes the save task for requestId,
 * and then either gives the file to the callback or shows a toast. Cancellation runs only the
 * dialog and save-task cleanup.
 */
package app.pdf.render;

import android.os.AsyncTask;
import android.widget.Toast;

import com.briteto.pdf.viewer.DocumentActivity;

import java.io.File;
import java.io.IOException;

public final class PdfExportTask extends AsyncTask {

    public final DocumentActivity activity;
    public final String prefix;
    public final AnnotationSession document;
    public final boolean autoSave;
    /**
     * Passed with needsRefresh and offset to applyReloadState when the export completes for the
     * same document.
     */
    public final long position;
    public final boolean needsRefresh;
    public final long offset;
    public final long requestId;
    /**
     * Receives the finished file on the UI thread when the export succeeds.
     */
    public final FileReadyListener callback;
    /**
     * A format string resource with one argument, filled with the activity's errorText for the
     * failure.
     */
    public final int errorResId;

    public PdfExportTask(DocumentActivity activity, String prefix, AnnotationSession doc, boolean autoSave,
                  long position, boolean needsRefresh, long offset,
                  long requestId, FileReadyListener callback, int errorResId) {
        this.activity = activity;
        this.prefix = prefix;
        this.document = doc;
        this.autoSave = autoSave;
        this.position = position;
        this.needsRefresh = needsRefresh;
        this.offset = offset;
        this.requestId = requestId;
        this.callback = callback;
        this.errorResId = errorResId;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        DocumentActivity documentactivity = activity;
        File file = null;
        try {
            // Each export first prunes the pdf-tools folder; listFiles returns null when the
            // folder does not exist yet.
            File[] cachedFiles = new File(documentactivity.getCacheDir(), "pdf-tools").listFiles();
            if (cachedFiles != null) {
                // Remove cached files older than one day, and a conversion's folder
                // (CallbackDispatcher.onFileReady) with the file it holds
                long cutoff = System.currentTimeMillis() - 86400000L;
                for (File cached : cachedFiles) {
                    if (cached.lastModified() < cutoff) {
                        File[] held = cached.listFiles();
                        // listFiles returns null for a plain file, so this loop runs only for
                        // folders, and it empties just one level before deleting the entry itself.
                        for (int i = 0; held != null && i < held.length; i++) {
                            held[i].delete();
                        }
                        cached.delete();
                    }
                }
            }
            File cacheDir = new File(documentactivity.getCacheDir(), "pdf-tools");
            // A missing folder that cannot be created fails the task; the catch turns this into an
            // error result.
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
                throw new IOException("Cannot create the PDF tools cache");
            }
            // The name joins the prefix, the current milliseconds, a dash and the export base
            // name, so each call gets a timestamped file.
            file = new File(cacheDir, prefix + System.currentTimeMillis() + "-" + documentactivity.exportBaseName() + ".pdf");
            DocumentActivity.writeSnapshot(documentactivity, document, file, autoSave);
            return new FileError(file, null);
        } catch (Exception exception) {
            // A partly written file is deleted when writing fails.
            if (file != null) {
                file.delete();
            }
            return new FileError(null, exception);
        }
    }

    @Override
    public final void onCancelled(Object obj) {
        DocumentActivity documentactivity = activity;
        documentactivity.dismissProgressDialog();
        documentactivity.finishSaveTask(requestId);
    }

    @Override
    public final void onPostExecute(Object obj) {
        FileError result = (FileError) obj;
        long requestId = this.requestId;
        DocumentActivity documentactivity = activity;
        try {
            // Reload state is applied only when the activity still holds the same document object;
            // the finally block closes the dialog and the save task even if that step throws.
            if (documentactivity.document == document) {
                documentactivity.applyReloadState(document, position, needsRefresh, offset);
                documentactivity.refreshChrome();
            }
        } finally {
            documentactivity.dismissProgressDialog();
            documentactivity.finishSaveTask(requestId);
        }
        // Success needs both no error and a file; anything else, including a null file with no
        // error, shows the long toast.
        Exception error = result.error;
        if (error == null) {
            File file = result.file;
            if (file != null) {
                callback.onFileReady(file);
                return;
            }
        }
        Toast.makeText(documentactivity, documentactivity.getString(errorResId, new Object[] {
            documentactivity.errorText(error)
        }), Toast.LENGTH_LONG).show();
    }
}
