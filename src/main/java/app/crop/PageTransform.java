package app.crop;

import android.graphics.RectF;
import android.view.View;

import app.editor.TextEditOverlay;

/**
 * The crop of an image on a PDF page: image space is the page's coordinates (where the image's
 * clip lives), screen space the crop overlay's canvas. A page rect goes through the editor's
 * page-to-view mapping ({@link TextEditOverlay#getViewTransform()}) into the document view, then
 * by the document view's offset from the overlay's parent into the canvas. The offset is taken
 * on each call, so the frame follows the page when it scrolls or the chrome moves.
 */
public final class PageTransform implements RectTransform {
    /** The direct editor's geometry of the shown page. */
    public final TextEditOverlay pages;
    /** The document view the page is shown in. */
    public final View documentView;
    /** The view the crop canvas fills. */
    public final View overlayParent;

    public PageTransform(TextEditOverlay pages, View documentView, View overlayParent) {
        this.pages = pages;
        this.documentView = documentView;
        this.overlayParent = overlayParent;
    }

    @Override
    public RectF toScreenSpace(RectF r) {
        RectF screen = pages.mapToView(r);
        screen.offset(offsetX(), offsetY());
        return screen;
    }

    @Override
    public RectF toImageSpace(RectF r) {
        RectF view = new RectF(r);
        view.offset(-offsetX(), -offsetY());
        return pages.getViewTransform().unmapRect(view);
    }

    /** Where the document view's left edge is in the overlay's parent, in pixels. */
    private float offsetX() {
        return location(documentView)[0] - location(overlayParent)[0];
    }

    /** Where the document view's top edge is in the overlay's parent, in pixels. */
    private float offsetY() {
        return location(documentView)[1] - location(overlayParent)[1];
    }

    private static int[] location(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }
}
