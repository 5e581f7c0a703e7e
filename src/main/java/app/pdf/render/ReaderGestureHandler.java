package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ReadingToolbarState;

import state.SharedState;

public final class ReaderGestureHandler extends PdfViewBase {
    public final DocumentActivity activity;
    /**
     * Width the direct editor's side dock takes from the pages (EditorController.setPageWidth);
     * 0 while no dock is shown.
     */
    public int pageWidth;

    public ReaderGestureHandler(DocumentActivity activity, DocumentActivity context) {
        super(context);
        this.activity = activity;
        directEditor = new editor.input.EditorController(this, new shared.TaggedHolder(this, 0));
    }

    @Override // app.pdf.render.PdfViewBase
    public final void toggleChrome() {
        DocumentActivity activity = this.activity;
        int i = DocumentActivity.DEFAULT_MODE;
        boolean z = true;
        // The chrome toggles only when none of the exclusive modes (annotate, direct edit, fill
        // form, page edit, prepare form) is on.
        if (!(activity.annotateMode || activity.directEditMode || activity.fillFormMode || activity.pageEditMode || activity.prepareFormMode)) {
            z = false;
        }
        if (!z) {
            ChromeLayoutManager chromeLayoutManager = activity.chromeHost;
            if (chromeLayoutManager != null) {
                ToolbarSlideController toolbarSlideController = chromeLayoutManager.slideController;
                ReadingToolbarState readingToolbarState = (ReadingToolbarState) toolbarSlideController.animate;
                // Visibility is read before toggle(), so setVisible receives the value from before
                // the flip.
                boolean isVisible = readingToolbarState.isVisible();
                readingToolbarState.toggle();
                toolbarSlideController.setVisible(isVisible);
            }
        }
    }

    @Override // app.pdf.render.PdfViewBase
    public final void onPageActivated(int i) {
        DocumentActivity documentActivity = this.activity;
        // Nothing happens until a document is loaded. After that, insets refresh on every
        // activation.
        if (documentActivity.document != null) {
            SharedState sharedState = SharedState.current;
            // Shared state left for another page is dropped and the page views are rebound. State
            // for this page is kept.
            if (sharedState != null && sharedState.pageIndex != i) {
                SharedState.current = null;
                rebindPageViews();
            }
            ChromeLayoutManager chromeLayoutManager = documentActivity.chromeHost;
            if (chromeLayoutManager != null) {
                chromeLayoutManager.refreshInsets();
            }
            // While content is edited, the new page's blocks are loaded for the editor's taps.
            if (documentActivity.directEditMode && directEditor != null) {
                directEditor.session.loadPage(i);
            }
        }
    }

    @Override // app.pdf.render.PdfViewBase
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // Throws NullPointerException when no document is loaded, before the layout is reset.
        this.activity.document.getClass();
        resetLayout();
    }

    /**
     * Pans the pages just far enough that {@code rect} (view coordinates) lies inside the view,
     * {@code margin} px in from its edges, e.g. to keep the caret in sight while typing. A rect
     * larger than the view keeps its top-left corner in sight. Nothing moves when it is already
     * visible or empty.
     */
    public final void scrollToRect(android.graphics.RectF rect, int margin) {
        if (rect == null || rect.isEmpty()) {
            return;
        }
        float left = margin;
        float top = topChromeInset + margin;
        float right = getWidth() - pageWidth - margin;
        float bottom = getHeight() - margin;
        float dx = 0f;
        float dy = 0f;
        if (rect.right > right) {
            dx = right - rect.right;
        }
        if (rect.left + dx < left) {
            dx = left - rect.left;
        }
        if (rect.bottom > bottom) {
            dy = bottom - rect.bottom;
        }
        if (rect.top + dy < top) {
            dy = top - rect.top;
        }
        if (dx == 0f && dy == 0f) {
            return;
        }
        offsetX += Math.round(dx);
        offsetY += Math.round(dy);
        requestLayout();
    }
}
