package path;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import annotation.AnnotQuad;
import app.bridge.TaggedHolder;

/**
 * The path part of a page's ink handler (ui.touch.InkTouchHandler.pathBuilder), made once per
 * page view with its {@link #kind}; the page overlay draws what it holds: the text markup being
 * measured by the handler's MarkupController.
 */
public final class PathBuilder {
    /** The variant the handler asked for (1 for the ink handler). */
    public final int kind;
    /** Reused by every draw, which overwrites its state. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public PathBuilder(int kind) {
        this.kind = kind;
    }

    /**
     * Fills the quads a markup gesture has measured so far (a TaggedHolder of AnnotQuad[], in page
     * units: the overlay has already scaled the canvas) in the colour the markup will be made
     * with. Its alpha follows MarkupController.createMarkup: a colour without alpha shows at 35%.
     * Null quads are skipped; no quads draw nothing.
     */
    public void draw(Canvas canvas, TaggedHolder quads, int color) {
        AnnotQuad[] list = quads == null ? null : (AnnotQuad[]) quads.value;
        if (canvas == null || list == null || list.length == 0) {
            return;
        }
        int alpha = Color.alpha(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // setColor sets the alpha too, so the fallback goes after it: 255 × 0.35 gives 89.
        paint.setAlpha(alpha > 0 ? alpha : Math.round(255 * 0.35f));
        path.reset();
        for (AnnotQuad q : list) {
            if (q == null) {
                continue;
            }
            // Corners 0, 2, 3, 1 run round the quad, as PdfPageView.drawQuad draws it.
            path.moveTo(q.x0, q.y0);
            path.lineTo(q.x2, q.y2);
            path.lineTo(q.x3, q.y3);
            path.lineTo(q.x1, q.y1);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
