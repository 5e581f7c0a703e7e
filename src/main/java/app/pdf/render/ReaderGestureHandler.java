package app.pdf.render;

import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ReadingToolbarState;

import state.SharedState;

public final class ReaderGestureHandler extends PdfViewBase {
    public final DocumentActivity activity;

    public ReaderGestureHandler(DocumentActivity activity, DocumentActivity context) {
        super(context);
        this.activity = activity;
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
        }
    }

    @Override // app.pdf.render.PdfViewBase
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // Throws NullPointerException when no document is loaded, before the layout is reset.
        this.activity.document.getClass();
        resetLayout();
    }
}
