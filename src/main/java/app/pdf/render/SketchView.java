/*
 * Records each finger drag as a smoothed Path and draws all of them on a white background inside a
 * thin grey border. renderBitmap replays the same list with the same paint, scaled to any pixel
 * size. Touch events build the paths that both drawing routines read.
 */
package app.pdf.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/** Freehand drawing surface that records touch strokes as paths. */
public final class SketchView extends View {
  public final ArrayList<Path> paths = new ArrayList<>();
  public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public Path currentPath;
  public float lastX;
  public float lastY;

  public SketchView(Context context, int color) {
    super(context);
    // The stroke is 3 dp wide and the border 1 dp, both scaled by display density.
    float density = getResources().getDisplayMetrics().density;
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(color);
    strokePaint.setStrokeWidth(3.0f * density);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(density);
    borderPaint.setColor(0xFFCCCCCC);
    setBackgroundColor(Color.WHITE);
  }

  /** Renders the strokes scaled to the given pixel size. */
  public final Bitmap renderBitmap(int bitmapWidth, int bitmapHeight) {
    // Sizes are clamped to at least 1, and the view size is clamped too, which avoids dividing by
    // zero before layout. Example: a 300x150 view rendered at 600x300 scales by 2 on both axes.
    // Only strokes are drawn, with no white fill or border.
    int safeWidth = Math.max(1, bitmapWidth);
    int safeHeight = Math.max(1, bitmapHeight);
    Bitmap bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    float scaleX = (float) safeWidth / Math.max(1, getWidth());
    float scaleY = (float) safeHeight / Math.max(1, getHeight());
    canvas.scale(scaleX, scaleY);
    for (Path path : paths) canvas.drawPath(path, strokePaint);
    return bitmap;
  }

  @Override public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The border is inset by half its own width so the whole 1 dp stroke falls inside the view.
    float inset = 0.5f * getResources().getDisplayMetrics().density;
    canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    for (Path path : paths) canvas.drawPath(path, strokePaint);
  }

  @Override public final boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    switch (event.getActionMasked()) {
      // Each touch-down starts a new path and adds it at once, so it shows while the finger is
      // still dragging.
      case MotionEvent.ACTION_DOWN:
        currentPath = new Path();
        currentPath.moveTo(x, y);
        paths.add(currentPath);
        lastX = x;
        lastY = y;
        invalidate();
        return true;
      case MotionEvent.ACTION_MOVE:
        if (currentPath != null) {
          // The previous point is the control and the midpoint is the end, which smooths the line.
          // Example: a last point of (10,10) and a touch at (20,30) give control (10,10) and end
          // (15,20).
          currentPath.quadTo(lastX, lastY, (lastX + x) / 2f, (lastY + y) / 2f);
          lastX = x;
          lastY = y;
          invalidate();
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (currentPath != null) {
          // Ends the stroke at the final touch point; clearing currentPath makes stray moves do
          // nothing until the next touch-down.
          currentPath.lineTo(x, y);
          currentPath = null;
          invalidate();
        }
        return true;
      // Every event is consumed, so this view keeps receiving the whole gesture.
      default:
        return true;
    }
  }
}
