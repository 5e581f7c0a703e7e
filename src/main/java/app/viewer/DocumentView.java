package app.viewer;

import android.view.View;

/**
 * View of an open document, as returned by {@link DocumentViewFactory}.
 */
public interface DocumentView {
    View getView();
    void destroy();
    float textScale();
    void setTextScale(float scale);
    int currentSourcePage();
    /**
     * Sets the top and bottom insets for the surrounding chrome as two separate values.
     */
    void setChromeViewportInsets(int top, int bottom);
    void setReadingInteractionListener(docview.ReadingInteractionListener listener);
    void setPageListener(docview.SourcePageListener listener);
}
