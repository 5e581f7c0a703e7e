package app.pdf.render2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The signature pad of the sign builder: each touch from press to release becomes one
 * {@link InkStroke} in {@link #strokes}, drawn in the ink color at the width set when it began.
 * Undo and clear edit {@link #strokes} directly and redraw; saving renders the strokes again
 * through {@link #drawStroke} into a bitmap.
 */
public final class InkCanvas extends View {
    /** The strokes drawn so far, oldest first; points are float[]{x, y} in view pixels. */
    public final ArrayList<InkStroke> strokes = new ArrayList<>();
    /** Told when a stroke is added; null until the builder sets it. */
    public StrokeChangeListener listener;
    public final Paint inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Width in view pixels that the next stroke takes. */
    public float strokeWidthPx;
    public InkStroke currentStroke;
    public final Path scaledPath = new Path();
    public final Matrix scaleMatrix = new Matrix();

    public InkCanvas(Context context) {
        super(context);
        inkPaint.setStyle(Paint.Style.STROKE);
        inkPaint.setStrokeCap(Paint.Cap.ROUND);
        inkPaint.setStrokeJoin(Paint.Join.ROUND);
        inkPaint.setColor(0xFF000000);
        strokeWidthPx = 2.0f * getResources().getDisplayMetrics().density;
    }

    public final void setInkColor(int color) {
        inkPaint.setColor(color);
        invalidate();
    }

    /**
     * Sets the width of the strokes drawn from now on, in dp; strokes already drawn keep theirs.
     * Example: 2.6 dp at density 2 gives 5.2 px.
     */
    public final void setStrokeWidthDp(float widthDp) {
        strokeWidthPx = widthDp * getResources().getDisplayMetrics().density;
    }

    public final void setListener(StrokeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Draws one stroke scaled by {@code scale} and then moved by ({@code dx}, {@code dy}); its
     * width scales with it. A stroke of a single point (a tap) is drawn as a round dot.
     */
    public final void drawStroke(Canvas canvas, InkStroke stroke, float scale, float dx, float dy) {
        inkPaint.setStrokeWidth(stroke.width * scale);
        if (stroke.pointCount == 1) {
            float[] point = (float[]) stroke.points.get(0);
            inkPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(point[0] * scale + dx, point[1] * scale + dy, stroke.width * scale / 2.0f, inkPaint);
            inkPaint.setStyle(Paint.Style.STROKE);
            return;
        }
        scaleMatrix.setScale(scale, scale);
        scaleMatrix.postTranslate(dx, dy);
        stroke.path.transform(scaleMatrix, scaledPath);
        canvas.drawPath(scaledPath, inkPaint);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (InkStroke stroke : strokes) {
            drawStroke(canvas, stroke, 1.0f, 0.0f, 0.0f);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The parent may not steal the gesture (e.g. a scrolling sheet) while signing.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                InkStroke stroke = new InkStroke();
                stroke.width = strokeWidthPx;
                stroke.path.moveTo(x, y);
                addPoint(stroke, x, y);
                strokes.add(stroke);
                currentStroke = stroke;
                invalidate();
                if (listener != null) {
                    listener.onStrokesChanged();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                InkStroke stroke = currentStroke;
                if (stroke != null) {
                    // Historical samples keep fast strokes smooth.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addLine(stroke, event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addLine(stroke, x, y);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                InkStroke stroke = currentStroke;
                if (stroke != null) {
                    float[] last = (float[]) stroke.points.get(stroke.points.size() - 1);
                    if (last[0] != x || last[1] != y) {
                        addLine(stroke, x, y);
                    }
                    currentStroke = null;
                    invalidate();
                }
                return true;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void addLine(InkStroke stroke, float x, float y) {
        stroke.path.lineTo(x, y);
        addPoint(stroke, x, y);
    }

    public final void addPoint(InkStroke stroke, float x, float y) {
        stroke.points.add(new float[]{x, y});
        stroke.pointCount = stroke.points.size();
    }
}
