package coords;

import android.graphics.RectF;
import android.view.View;

/**
 * Maps between a PDF page's coordinates and the pixels of the view showing it: a page point
 * (x, y) is at (view.left + x * scale, view.top + y * scale). {@link #zoom} is the page's width
 * in page units (TextEditOverlay passes the displayed page's), so the scale is the view's width
 * over it, which follows the view's zoom; with no view it is the source scale of the
 * page editor's bitmap, pixels per page unit at fit. With no view the offset is 0.
 */
public final class CoordinateMapper {

    /** The page view the coordinates are relative to; may be null. */
    public final View view;
    public final float zoom;
    public final float sourceScale;

    public CoordinateMapper(View view, float zoom, float sourceScale) {
        this.view = view;
        this.zoom = zoom;
        this.sourceScale = sourceScale;
    }

    /** View pixels per page unit. */
    public float getScale() {
        return view != null && zoom > 0f ? view.getWidth() / zoom : sourceScale;
    }

    private float left() {
        return view == null ? 0f : view.getLeft();
    }

    private float top() {
        return view == null ? 0f : view.getTop();
    }

    /** A page rect in view pixels, as a new rect. */
    public RectF mapRect(RectF page) {
        RectF out = new RectF();
        mapRectInto(page, out);
        return out;
    }

    /** Writes the view-pixel rect of {@code page} into {@code out}. */
    public void mapRectInto(RectF page, RectF out) {
        float s = getScale();
        out.set(left() + page.left * s, top() + page.top * s, left() + page.right * s, top() + page.bottom * s);
    }

    /** A view-pixel rect back in page coordinates (the inverse of {@link #mapRect}). */
    public RectF unmapRect(RectF viewRect) {
        float s = getScale();
        if (s == 0f) {
            return new RectF();
        }
        return new RectF((viewRect.left - left()) / s, (viewRect.top - top()) / s,
                (viewRect.right - left()) / s, (viewRect.bottom - top()) / s);
    }

    /** Same as {@link #unmapRect}. */
    public RectF toPageRect(RectF viewRect) {
        return unmapRect(viewRect);
    }
}
