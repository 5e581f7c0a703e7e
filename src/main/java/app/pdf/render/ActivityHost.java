package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Hands the viewer activity to parts that outlive one call: the save-before-close dialog's
 * actions ({@link SaveChangesDialogAction}), the document view's form-change listener and the
 * form controller, which reach the activity through {@link #activity}.
 */
public final class ActivityHost {
    public final DocumentActivity activity;

    public ActivityHost(DocumentActivity activity) {
        this.activity = activity;
    }
}
