/*
 * Holds a DocumentActivity so it can be passed where a SourcePageListener is expected. Both
 * constructors set only the single activity field.
 */
package app.pdf.render;

import android.os.Bundle;

import docview.SourcePageListener;

import com.briteto.pdf.viewer.DocumentActivity;

public final class DocumentActivityRef implements SourcePageListener {
    public final DocumentActivity activity;

    public DocumentActivityRef(DocumentActivity documentActivity, Bundle bundle) {
        this.activity = documentActivity;
    }

    public DocumentActivityRef(DocumentActivity documentActivity) {
        this.activity = documentActivity;
    }
}
