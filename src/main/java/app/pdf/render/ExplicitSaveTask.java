/*
 * Writes the open document to the destination Uri off the main thread, in one of three ways chosen
 * by action: 1 writes the edited document, 2 writes a compressed copy, and 3 re-encrypts with
 * newPassword and then writes. Each way first writes a temporary PDF in the activity's cache
 * directory, and only that file is copied to destination. The temporary file is deleted whether
 * the work succeeds or fails. Back on the main thread the outcome is shown as a toast, and
 * finishSaveTask(callerId) is called after completion and also after cancellation.
 */
package app.pdf.render;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

import java.io.File;
import java.io.IOException;

/**
 * The result is the exception that stopped the save, or null on success, so failures reach
 * onPostExecute as a value instead of being thrown.
 */
public final class ExplicitSaveTask extends AsyncTask<Void, Void, Exception> {
    public final DocumentActivity activity;
    public final int action;
    public final AnnotationSession source;
    public final String password;
    public final String newPassword;
    public final Uri destination;
    public final long saveId;
    public final boolean finishAfter;
    public final long startedAt;
    public final long callerId;

    public ExplicitSaveTask(DocumentActivity activity, int action, AnnotationSession source,
                     String password, String newPassword, Uri destination, long saveId,
                     boolean finishAfter, long startedAt, long callerId) {
        this.activity = activity;
        this.action = action;
        this.source = source;
        this.password = password;
        this.newPassword = newPassword;
        this.destination = destination;
        this.saveId = saveId;
        this.finishAfter = finishAfter;
        this.startedAt = startedAt;
        this.callerId = callerId;
    }

    @Override
    public final Exception doInBackground(Void... ignored) {
        // Declared outside the try so the finally block can delete the file; it stays null if
        // createTempFile itself throws, which the null check there allows for.
        File temp = null;
        try {
            temp = File.createTempFile("ezpdf-explicit-save-", ".pdf", activity.getCacheDir());
            // If action is anything other than 1, 2 or 3, nothing is written, and the empty
            // temporary file is copied to destination.
            if (action == 1) {
                ((AnnotationEditor) source).writeOrThrow(temp.getAbsolutePath());
            } else if (action == 2) {
                byte[] bytes = ((AnnotationEditor) source).pdfCore.compressToBytes();
                // A null byte array and a failed write both become the same IOException, so
                // onPostExecute reports either one as a compress failure.
                if (bytes == null || !AnnotationEditor.writeFile(temp.getAbsolutePath(), bytes)) {
                    throw new IOException("compress failed");
                }
            } else if (action == 3) {
                AnnotationEditor editor = (AnnotationEditor) source;
                boolean saved;
                // editor.history.d() and the write run only after encryptInPlace returns true; if
                // it returns false, nothing is written and the task fails with the password error.
                if (!editor.pdfCore.encryptInPlace(password, newPassword)) {
                    saved = false;
                } else {
                    editor.history.d();
                    saved = editor.writeDocument(1, temp.getAbsolutePath());
                }
                if (!saved) {
                    throw new IOException("password save failed");
                }
            }
            // This copy is reached only after the chosen write has succeeded, and any exception it
            // throws is returned like the others.
            DocumentActivity.copyFileToUri(activity, temp, destination);
            return null;
        } catch (Exception e) {
            // Every exception is returned here, including a ClassCastException when source is not
            // an AnnotationEditor.
            return e;
        } finally {
            if (temp != null) temp.delete();
        }
    }

    @Override
    public final void onPostExecute(Exception error) {
        try {
            // Reload state is applied only if the activity still shows this same session, but the
            // toast and finishSaveTask run either way.
            if (activity.document == source) {
                activity.applyReloadState(source, saveId, finishAfter, startedAt);
                activity.refreshChrome();
            }
            if (error == null) {
                // Actions 2 and 3 have their own messages, and every other action, including 1,
                // uses the export strings; the failure branch below follows the same mapping.
                int message = action == 2
                        ? R.string.chrome_more_compress_saved
                        : action == 3
                        ? R.string.chrome_more_password_saved
                        : R.string.chrome_more_export_saved;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } else {
                int message = action == 2
                        ? R.string.chrome_more_compress_failed
                        : action == 3
                        ? R.string.chrome_more_password_failed
                        : R.string.chrome_more_export_failed;
                // The failure string is formatted with the activity's text for the exception, and
                // it is shown longer than a success toast.
                Toast.makeText(activity, activity.getString(message, activity.errorText(error)),
                        Toast.LENGTH_LONG).show();
            }
        } finally {
            // The finally block ensures finishSaveTask runs even if applying the reload state or
            // showing the toast throws.
            activity.finishSaveTask(callerId);
        }
    }

    @Override
    public final void onCancelled(Exception result) {
        // When the task is cancelled there is no toast and no reload, only the same finishSaveTask
        // call made on completion.
        activity.finishSaveTask(callerId);
    }
}
