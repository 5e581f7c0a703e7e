/*
 * Renders a circular magnifier. ensureBuffer keeps a square offscreen bitmap. drawScene paints the
 * controller's overlay into that bitmap, enlarged around the shape's anchor. drawMagnifier copies
 * the bitmap onto a target canvas, clipped to the shape's circle. drawShadow and drawTriangle add
 * a soft shadow and an outlined pointer. Stroke widths and offsets are multiplied by the
 * constructor's scale. The paints, paths, matrices and rect are reused on every call. ensureBuffer
 * must run before drawScene or drawMagnifier, because the buffer and its canvas stay null until
 * then.
 */
package app.render2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import controller.AdStateController;

import annotation.CursorShape;

public final class MagnifierRenderer {
    public final float scale;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint darkFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint darkStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thickWhiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint thinDarkStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path trianglePath = new Path();
    public final Path clipPath = new Path();
    public final RectF bounds = new RectF();
    public final Matrix sceneMatrix = new Matrix();
    public final Matrix shadowMatrix = new Matrix();
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public RadialGradient shadowGradient;
    /**
     * Starts as NaN, which never equals a radius, so the first shadow always builds a gradient.
     */
    public float lastShadowRadius = Float.NaN;

    public MagnifierRenderer(float scale) {
        this.scale = scale;
        shadowPaint.setStyle(Paint.Style.FILL);
        darkFillPaint.setStyle(Paint.Style.FILL);
        darkFillPaint.setColor(0x44000000);
        whiteFillPaint.setStyle(Paint.Style.FILL);
        whiteFillPaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1f * scale);
        outlinePaint.setColor(0xCC202124);
        configureStroke(darkStrokePaint, 0xCC202124, 3f * scale);
        configureStroke(whiteStrokePaint, 0xFFFFFFFF, 1f * scale);
        configureStroke(thickWhiteStrokePaint, 0xFFFFFFFF, 2f * scale);
        configureStroke(thinDarkStrokePaint, 0xCC202124, 1f * scale);
    }

    public static void configureStroke(Paint paint, int color, float strokeWidth) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    public void drawShadow(final Canvas canvas, final CursorShape shape) {
        final float r = shape.radius;
        final float cy = shape.centerY;
        final float cx = shape.centerX;

        // The shadow reaches 4 scaled units past the circle: for radius 40 and scale 2 this gives
        // 48.
        final float gradientRadius = r + 4f * scale;
        if (shadowGradient == null || lastShadowRadius != gradientRadius) {
            lastShadowRadius = gradientRadius;
            shadowGradient = new RadialGradient(
                    0f,
                    0f,
                    gradientRadius,
                    new int[] {0x44000000, 0x22000000, 0x00000000},
                    new float[] {0f, 0.82f, 1f},
                    Shader.TileMode.CLAMP
            );
        }

        // The gradient is built around the origin and moved here through its local matrix. A
        // cursor that moves without resizing therefore reuses the cached shader. The extra 2
        // scaled units drop the shadow below the circle.
        shadowMatrix.reset();
        shadowMatrix.setTranslate(cx, cy + 2f * scale);
        shadowGradient.setLocalMatrix(shadowMatrix);
        shadowPaint.setShader(shadowGradient);
        canvas.drawCircle(cx, cy + 2f * scale, r + 4f * scale, shadowPaint);
        shadowPaint.setShader(null);
    }


    public void drawTriangle(final Canvas canvas, final CursorShape shape) {
        trianglePath.reset();
        trianglePath.moveTo(shape.baseStartX, shape.baseStartY);
        trianglePath.lineTo(shape.tipX, shape.tipY);
        trianglePath.lineTo(shape.baseEndX, shape.baseEndY);
        trianglePath.close();

        // All three passes draw the same closed triangle: two fills, then the outline stroke.
        canvas.drawPath(trianglePath, darkFillPaint);
        canvas.drawPath(trianglePath, whiteFillPaint);
        canvas.drawPath(trianglePath, outlinePaint);
    }

    public void ensureBuffer(final int size) {
        // A new bitmap is made only when none exists, the old one was recycled, or the size
        // differs. Any live old bitmap is recycled first.
        if (buffer == null || buffer.isRecycled() || buffer.getWidth() != size ||
                buffer.getHeight() != size) {
            if (buffer != null && !buffer.isRecycled()) {
                buffer.recycle();
            }
            buffer = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
        }
    }

    public void drawScene(final CursorShape shape, AdStateController scene) {
        final Canvas canvas = bufferCanvas;
        final int width = buffer.getWidth();
        final int height = buffer.getHeight();
        final AdStateController controller = (AdStateController) scene;
        final float magnifierScale;

        // Magnification is 1.8 times the page scale, so 1.5 gives 2.7. A NaN, infinite, zero or
        // negative result is rejected before drawing.
        magnifierScale = controller.currentPageScale() * 1.8f;
        if (Float.isNaN(magnifierScale) || Float.isInfinite(magnifierScale) || magnifierScale <= 0f) {
            throw new IllegalArgumentException("invalid magnifier scene scale");
        }
        // SRC mode replaces every pixel, alpha included, so nothing from the previous frame shows
        // through.
        canvas.drawColor(controller.backgroundColor(), PorterDuff.Mode.SRC);
        final RectF bufferBounds = bounds;
        bufferBounds.set(0f, 0f, width, height);
        // Moves the focus point to the buffer center at the magnified scale.
        final Matrix matrix = sceneMatrix;
        // Example: anchor (100, 50), magnification 1.8 and a 200 by 200 buffer move the anchor to
        // (0, 0), scale about it, then place it at (100, 100).
        matrix.reset();
        matrix.postTranslate(-shape.anchorX, -shape.anchorY);
        matrix.postScale(magnifierScale, magnifierScale);
        matrix.postTranslate(bufferBounds.centerX(), bufferBounds.centerY());
        // The restore in finally strips the scene matrix from the shared buffer canvas even if
        // drawOverlay throws.
        final int saved = canvas.save();
        try {
            canvas.concat(matrix);
            controller.drawOverlay(canvas);
        } finally {
            canvas.restoreToCount(saved);
        }
    }

    public void drawMagnifier(final Canvas canvas, final CursorShape shape) {
        final int saved = canvas.save();
        try {
            clipPath.reset();
            clipPath.addCircle(shape.centerX, shape.centerY, shape.radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            // The bitmap's corner sits one radius up and left of the center, so a buffer twice the
            // radius wide lines up with the clip circle.
            canvas.drawBitmap(buffer, shape.centerX - shape.radius, shape.centerY - shape.radius, bitmapPaint);
        } finally {
            canvas.restoreToCount(saved);
        }
    }
}
