/*
 * Draws annotation geometry with one Paint, Path and RectF per instance, rewritten for each item,
 * so paint settings from one call carry into the next. drawShapes strokes freehand paths, lines,
 * ovals and rectangles in each stroke's own width and color. drawHighlights outlines the
 * annotations whose index is in a set with one translucent blue stroke. It shapes boxes through
 * setRectFromCorners and point runs through drawPolyline.
 */
package app.render2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;
import java.util.Set;

import model.AnnotationInfo;
import annotation.AnnotationList;
import annotation.AnnotationType;
import model.Stroke;

import enums.Ordinals;

public final class ShapeDrawer {
    public final Paint paint;
    public final Path path;
    public final RectF rect;

    public ShapeDrawer(int variant) {
        // Both variants start with the same drawing objects.
        switch (variant) {
            case 1:
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path = new Path();
                rect = new RectF();
                return;
            default:
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                path = new Path();
                rect = new RectF();
                return;
        }
    }

    /**
     * A null canvas or list draws nothing, and null or hidden strokes are skipped.
     */
    public void drawShapes(Canvas canvas, List<Stroke> shapes) {
        PointF[] points;
        RectF rect;

        if (canvas == null || shapes == null) {
            return;
        }
        for (Stroke shape : shapes) {
            if (shape == null) {
                continue;
            }
            final AnnotationType type = shape.type;
            if (shape.isHidden()) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(shape.strokeWidth);
            // setColor also sets alpha, so the reduced alpha left by drawHighlights does not carry
            // over.
            paint.setColor(shape.color);
            if (type == AnnotationType.INK) {
                points = Stroke.toPoints(shape.pointData);
                // A freehand stroke needs at least two points; a single point draws nothing here.
                if (points.length < 2) {
                    continue;
                }
                path.reset();
                path.moveTo(points[0].x, points[0].y);
                for (int i = 1; i < points.length; i++) {
                    path.lineTo(points[i].x, points[i].y);
                }
                canvas.drawPath(path, paint);
                continue;
            }
            // Lines use the first and last points; every other type also needs both before its
            // bounds are read.
            PointF first = shape.pointAt(0);
            PointF second = shape.endPoint();
            if (first == null || second == null) {
                continue;
            }
            if (type == AnnotationType.SHAPE_LINE) {
                canvas.drawLine(first.x, first.y, second.x, second.y, paint);
                continue;
            }
            // Strokes without bounds are skipped, and types other than oval and rectangle draw
            // nothing.
            rect = shape.bounds == null ? null : new RectF(shape.bounds);
            if (rect == null) {
                continue;
            }
            this.rect.set(rect);
            if (type == AnnotationType.SHAPE_OVAL) {
                canvas.drawOval(this.rect, paint);
            } else if (type == AnnotationType.SHAPE_RECT) {
                canvas.drawRect(this.rect, paint);
            }
        }
    }

    public void drawHighlights(
            Canvas canvas,
            AnnotationList annotationList,
            Set<Integer> indexes,
            float strokeWidthPx
    ) {
        // The paint is set once for all matches; 255 times 0.6 truncates to alpha 153.
        if (canvas == null || annotationList == null || indexes == null || indexes.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(0f, strokeWidthPx));
        paint.setColor(0xFF0B6CFF);
        paint.setAlpha((int) (255 * 0.6f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (AnnotationInfo a : (List<AnnotationInfo>) annotationList.annotations) {
            // Matching uses each annotation's own index field, not its position in the list.
            if (a == null || !indexes.contains(a.index)) {
                continue;
            }
            if (a.kind == 0) {
                continue;
            }
            switch (Ordinals.ordinal(a.kind)) {
                case 2:
                case 5:
                    // Rectangle from two corners
                    if (!setRectFromCorners(a.coordinates())) {
                        break;
                    }
                    path.reset();
                    path.addRect(rect, Path.Direction.CW);
                    canvas.drawPath(path, paint);
                    break;
                case 3:
                    // Oval inside two corners
                    if (!setRectFromCorners(a.coordinates())) {
                        break;
                    }
                    path.reset();
                    path.addOval(rect, Path.Direction.CW);
                    canvas.drawPath(path, paint);
                    break;
                case 4:
                    // Quadrilaterals, eight values each
                    int i;

                    final float[] inkQuads = a.coordinates();
                    // Only whole groups of 8 values are accepted, so a 12-value array draws
                    // nothing at all.
                    if (inkQuads.length == 0 || inkQuads.length % 8 != 0) {
                        break;
                    }
                    i = 0;
                    while (i < inkQuads.length) {
                        path.reset();
                        // Each group's points are joined in the order 1, 2, 4, 3, then closed.
                        path.moveTo(inkQuads[i], inkQuads[i + 1]);
                        path.lineTo(inkQuads[i + 2], inkQuads[i + 3]);
                        path.lineTo(inkQuads[i + 6], inkQuads[i + 7]);
                        path.lineTo(inkQuads[i + 4], inkQuads[i + 5]);
                        path.close();
                        canvas.drawPath(path, paint);

                        i += 8;
                    }
                    break;
                case 1:
                    // Single line segment
                    final float[] lineQuad = a.coordinates();
                    // Exactly two points, four values, are required.
                    if (lineQuad.length != 4) {
                        break;
                    }
                    path.reset();
                    path.moveTo(lineQuad[0], lineQuad[1]);
                    path.lineTo(lineQuad[2], lineQuad[3]);
                    canvas.drawPath(path, paint);
                    break;
                case 0:
                    // Polylines, split at the given segment start points
                    final float[] linePoints = a.coordinates();
                    // An odd count or fewer than one x, y pair draws nothing.
                    if (linePoints.length < 2 || linePoints.length % 2 != 0) {
                        break;
                    }
                    final int pointCount = linePoints.length / 2;
                    // Entries are point indexes, and each run ends at the next entry or at the
                    // last point. With 5 points and starts {0, 3}, points 0 to 2 and 3 to 4 are
                    // drawn.
                    final int[] segmentStarts = a.segmentStarts.clone();
                    if (segmentStarts.length == 0) {
                        drawPolyline(canvas, linePoints, 0, pointCount);
                        break;
                    }
                    int segment = 0;
                    while (segment < segmentStarts.length) {
                        final int start = segmentStarts[segment];
                        segment++;
                        final int end = segment < segmentStarts.length ? segmentStarts[segment] : pointCount;
                        // An empty, reversed, negative or overlong run is skipped, so out-of-order
                        // starts drop only those runs.
                        if (start >= 0 && start < end && end <= pointCount) {
                            drawPolyline(canvas, linePoints, start, end);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws points from pointStart up to, but not including, pointEnd, reading values at twice the
     * point index. pointEnd must be greater than pointStart and inside the array.
     */
    public void drawPolyline(Canvas canvas, final float[] points, final int pointStart, final int pointEnd) {
        Paint paint = this.paint;

        // A lone point is drawn as a dot, sized by the paint's stroke width and cap.
        if (pointEnd - pointStart == 1) {
            final int i = pointStart * 2;
            canvas.drawPoint(points[i], points[i + 1], paint);
            return;
        }
        Path path = this.path;

        path.reset();
        final int i = pointStart * 2;
        path.moveTo(points[i], points[i + 1]);

        for (int s = pointStart + 1; s < pointEnd; s++) {
            final int si = s * 2;
            path.lineTo(points[si], points[si + 1]);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Fills the shared rect from two opposite corners; for {30, 40, 10, 20} it sets left 10, top
     * 20, right 30, bottom 40. It returns false unless there are exactly four values.
     */
    public boolean setRectFromCorners(float[] q) {
        if (q.length != 4) {
            return false;
        }
        float x0, y0, x1, y1;

        x0 = Math.min(q[0], q[2]);
        y0 = Math.min(q[1], q[3]);
        x1 = Math.max(q[0], q[2]);
        y1 = Math.max(q[1], q[3]);

        this.rect.set(x0, y0, x1, y1);
        return true;
    }
}
