package app.viewer;

import android.content.Context;
import android.net.Uri;

/**
 * Creates the {@link DocumentView} for a document.
 */
public interface DocumentViewFactory {
    /**
     * Creates the view for uri; onReady is the callback for when it is ready.
     */
    DocumentView create(Context context, Uri uri, String password, int dialogTheme, Runnable onReady);
}
