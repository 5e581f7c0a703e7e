package app.snapshot;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.function.Supplier;

import app.pdf.render.AnnotationEditor;
import app.pdf.render.PdfPageView;

/**
 * Renders the selected annotation's part of the page, at a given pixels-per-point scale, into a
 * bitmap of just that part. PdfPageView takes it as the image dragged with a moved annotation,
 * drawn by the overlay at the annotation's bounds.
 */
public final class PageSnapshotSupplier implements Supplier<Bitmap> {
    public final PdfPageView view;
    /** Pixels per page point (PdfPageView.currentPageScale at the drag's start). */
    public final float scale;

    public PageSnapshotSupplier(PdfPageView view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    /**
     * The selection's region rendered by the engine, or null when nothing is selected, the page
     * size is unknown, the region is empty or the engine fails. Example: a selection of
     * 100,100-200,150 at scale 2 gives a 200x100 bitmap of page pixels 200,200-400,300.
     */
    @Override
    public Bitmap get() {
        PdfPageView v = view;
        RectF rect = v.selectedAnnotationRect;
        if (rect == null || v.pageSize == null || v.pageScale == 0.0F || scale <= 0.0F) return null;
        // The whole page at this scale.
        PointF points = v.pageSizeInPoints();
        int pageW = Math.round(points.x * scale);
        int pageH = Math.round(points.y * scale);
        int left = Math.round(rect.left * scale);
        int top = Math.round(rect.top * scale);
        int width = Math.round(rect.right * scale) - left;
        int height = Math.round(rect.bottom * scale) - top;
        if (width <= 0 || height <= 0 || pageW <= 0 || pageH <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (!((AnnotationEditor) v.pdfEngine).drawPageRegion(bitmap, v.pageIndex, pageW, pageH,
                left, top, 0, 0, width, height, null)) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }
}
