package app.pdf.render;

import app.viewer.ViewerCallback;
import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Holds the activity for viewer callbacks. No methods are overridden here.
 */
public final class DocumentCallback
implements ViewerCallback {
    public final DocumentActivity activity;

    public DocumentCallback(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }
}
