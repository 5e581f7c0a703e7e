package app.pdf.render;

import androidx.core.graphics.Insets;

/**
 * Lays the viewer chrome out around the system bars. {@link ChromeLayoutManager} implements it;
 * {@link app.pdf.storage.ChromeInsetsListener} feeds it the window's insets as they change.
 */
public interface ChromeInsetsListener {

    /** Pads and sizes the bars for {@code systemInsets}; null means no system insets. */
    void applyInsets(Insets systemInsets);
}
