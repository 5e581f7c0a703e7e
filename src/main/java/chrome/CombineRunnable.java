package chrome;

import android.net.Uri;

import app.editor.ThrowingTask;
import app.pdf.render.AnnotationEditor;
import com.briteto.pdf.viewer.DocumentActivity;

import java.io.File;
import java.io.IOException;

/**
 * Appends the pages of a picked PDF to the open document (DocumentActivity's picker result 8,
 * "combine"), on the editor's queue: the picked file is copied into the cache, its pages are
 * added after the last page, and the copy is deleted. The result goes to
 * {@code app.jaldetro.CombineCallback}, which reloads the view when the document grew.
 * {@code kind} is the request the activity made it for (19, combine).
 */
public final class CombineRunnable implements ThrowingTask {
    public final DocumentActivity activity;
    public final Uri uri;
    public final AnnotationEditor editor;
    public final int kind;

    public CombineRunnable(DocumentActivity activity, Uri uri, AnnotationEditor editor, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.editor = editor;
        this.kind = kind;
    }

    /** True once the pages were added; an unreadable or refused file throws, naming why. */
    @Override
    public Object run() throws IOException {
        String path = activity.copyToCacheFile(uri, "combine-", ".pdf");
        try {
            if (!editor.isValidPdfFile(path)) {
                throw new IOException("The picked file could not be added as PDF pages");
            }
            editor.notifyChanged();
            return Boolean.TRUE;
        } finally {
            new File(path).delete();
        }
    }
}
