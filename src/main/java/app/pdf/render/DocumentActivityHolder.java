/*
 * Holds a DocumentActivity so it can be passed where an AnnotationChangeListener is expected.
 */
package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

public final class DocumentActivityHolder implements AnnotationChangeListener {
    public final DocumentActivity activity;

    public DocumentActivityHolder(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }
}
