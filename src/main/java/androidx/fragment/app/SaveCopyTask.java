package androidx.fragment.app;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ExplicitSaveTask;
import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;

/**
 * Writes a copy of the open PDF to the file the user just created (DocumentActivity's picker
 * results 5, 6 and 7), once pending edits were flushed. {@code kind} is what the copy is, and is
 * the action of the {@link ExplicitSaveTask} that writes it: 1 the document as it is ("-exported"),
 * 2 compressed ("-compressed"), 3 protected by a password ("-protected"), where
 * {@code password} is the password to open it and {@code newPassword} the owner password.
 *
 * <p>Like a save, the copy takes the document's write slot; while another write holds it the
 * request is refused with the "save busy" toast.
 */
public final class SaveCopyTask implements Runnable {
    public final DocumentActivity activity;
    public final Uri uri;
    public final int kind;
    public final String password;
    public final String newPassword;

    public SaveCopyTask(DocumentActivity activity, Uri uri, int kind, String password, String newPassword) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
        this.password = password;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        AnnotationSession session = activity.document;
        if (session == null || uri == null) {
            return;
        }
        // Version, dirty state and edit generation are captured now, so the task's result is
        // applied against the state at the moment of the request (see applyReloadState).
        long version = ((AnnotationEditor) session).revision;
        boolean unsaved = activity.hasUnsavedEdits();
        long generation = activity.editGeneration;
        long token = activity.acquireSaveToken();
        if (token == 0L) {
            Log.w("EzPdf", "copy refused: another document write is already in flight");
            Toast.makeText(activity, R.string.chrome_doc_save_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            new ExplicitSaveTask(activity, kind, session, password, newPassword, uri, version, unsaved,
                    generation, token).execute();
        } catch (RuntimeException error) {
            activity.finishSaveTask(token);
            int failed = kind == 2 ? R.string.chrome_more_compress_failed
                    : kind == 3 ? R.string.chrome_more_password_failed
                    : R.string.chrome_more_export_failed;
            Toast.makeText(activity, activity.getString(failed, activity.errorText(error)),
                    Toast.LENGTH_LONG).show();
        }
    }
}
