package app.cleanup;

import android.app.Activity;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.AnnotationSession;

/**
 * Releases a document the viewer has let go of: marks its editor closed, so
 * {@link AnnotationEditor#isReady()} and page counts stop touching the engine, and closes the
 * PDF engine behind it. DocumentActivity runs it on teardown, at once or, with a live content
 * editor, once the editor queue has gone quiet. It runs at most once.
 */
public final class DocumentReleaseRunnable implements Runnable {
    public final Activity activity;
    /** When set, the activity is finished after the document is released. */
    public final boolean finishActivity;
    public final AnnotationSession document;
    /** Which teardown path built this runnable (DocumentActivity's onDestroy passes 23). */
    public final int kind;
    private boolean done;

    public DocumentReleaseRunnable(Activity activity, boolean finishActivity, AnnotationSession document, int kind) {
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.document = document;
        this.kind = kind;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
        }
        if (document instanceof AnnotationEditor) {
            AnnotationEditor editor = (AnnotationEditor) document;
            editor.closed = true;
            editor.pdfCore.close();
        }
        if (finishActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
