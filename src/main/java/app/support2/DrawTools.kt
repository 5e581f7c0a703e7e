package app.support2

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Bag of drawing objects a view keeps and reuses on every draw, so onDraw allocates nothing;
 * the caller casts each field back. Which set it holds is told by [kind].
 *
 * Kind 14 (app.pdf.render.PdfPageView's draw tools): [bitmapPaint] draws the rendered page
 * buffer, [overlayPaint] the gesture previews, and [srcRect]/[dstRect] are the buffer's source
 * and destination rectangles of one drawBitmap call.
 */
class DrawTools(@JvmField val kind: Int) {
    @JvmField
    val bitmapPaint: Any = Paint()

    @JvmField
    val overlayPaint: Any = Paint()

    @JvmField
    val srcRect: Any = Rect()

    @JvmField
    val dstRect: Any = RectF()
}
