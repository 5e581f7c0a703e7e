package app.support2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.function.Supplier;

import app.pdf.render.PdfPageView;

/**
 * Takes a bitmap of what a view shows. Which part is told by {@code kind}.
 *
 * <p>Kind 23 (PdfPageView, selection kind 1): the selected annotation's bounds as drawn on
 * screen, the image PdfPageView drags with a moved selection.
 */
public final class ViewSnapshotSupplier implements Supplier<Bitmap> {
    public final PdfPageView view;
    public final int kind;

    public ViewSnapshotSupplier(PdfPageView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    /**
     * The view drawn into a bitmap the size of the selection's on-screen bounds (page bounds
     * times the current page scale), or null when nothing is selected or the bounds are empty.
     */
    @Override
    public Bitmap get() {
        PdfPageView v = view;
        RectF rect = v.selectedAnnotationRect;
        if (rect == null) return null;
        float scale = v.currentPageScale();
        int left = Math.round(rect.left * scale);
        int top = Math.round(rect.top * scale);
        int width = Math.round(rect.right * scale) - left;
        int height = Math.round(rect.bottom * scale) - top;
        if (width <= 0 || height <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-left, -top);
        v.draw(canvas);
        return bitmap;
    }
}
