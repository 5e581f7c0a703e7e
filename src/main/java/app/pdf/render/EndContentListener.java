package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Tells the viewer activity that the content at the end of the document (the native ad slot
 * after the last page) came into or went out of view, so the slot is shown, hidden or loaded
 * ({@link DocumentActivity#updateNativeAdState()}). The search formatter keeps it too, to reach
 * the viewer when a search ends without matches.
 */
public final class EndContentListener implements Runnable {
    public final DocumentActivity viewer;

    public EndContentListener(DocumentActivity viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void run() {
        if (!viewer.isFinishing()) {
            viewer.updateNativeAdState();
        }
    }
}
