package app.export;

import android.net.Uri;
import android.widget.Toast;

import com.briteto.pdf.viewer.DocumentActivity;
import com.synedor.documentreader.wordoffice.R;

import ui.AnimationListener;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ImageExportTask;

/**
 * Starts the export of pages as images into the folder the user picked (request 11 of
 * DocumentActivity). It runs after the pending editor edits were flushed, so the images show
 * them. The export takes the document's save slot, shows the progress dialog and runs as an
 * {@link ImageExportTask}, which writes one image per selected page and frees the slot again.
 */
public final class PageImageExportRunnable implements Runnable {
    public final DocumentActivity activity;
    /** The folder tree the images go into. */
    public final Uri treeUri;
    /** Pages, format and quality chosen in the export dialog. */
    public final AnimationListener options;
    /** Which DocumentActivity path built this runnable (the folder picker result passes 3). */
    public final int kind;

    public PageImageExportRunnable(DocumentActivity activity, Uri treeUri, AnimationListener options, int kind) {
        this.activity = activity;
        this.treeUri = treeUri;
        this.options = options;
        this.kind = kind;
    }

    @Override
    public void run() {
        AnnotationSession document = activity.document;
        if (document == null || activity.destroyed) {
            return;
        }
        // Like a save, the export refuses to start while another document write holds the gate.
        long token = activity.acquireSaveToken();
        if (token == 0L) {
            Toast.makeText(activity, R.string.chrome_doc_save_busy, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showProgressDialog(R.string.chrome_more_export_images_title,
                R.string.chrome_more_export_images_message, false, null);
        try {
            new ImageExportTask(activity, options, document, treeUri, token).execute();
        } catch (RuntimeException error) {
            activity.finishExport(token);
            Toast.makeText(activity, activity.getString(R.string.chrome_more_export_images_failed,
                    activity.errorText(error)), Toast.LENGTH_LONG).show();
        }
    }
}
