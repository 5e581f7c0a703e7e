/*
 * Keeps a reference to the document activity for ReadingInteractionListener callbacks, and
 * overrides no listener method itself.
 */
package app.pdf.render;

import docview.ReadingInteractionListener;
import com.briteto.pdf.viewer.DocumentActivity;

public final class DocumentCallback
implements ReadingInteractionListener {
    public final DocumentActivity activity;

    public DocumentCallback(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }
}
