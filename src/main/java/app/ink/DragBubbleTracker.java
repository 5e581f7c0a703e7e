/*
 * Tracks one drag gesture and computes a speech-bubble cursor, a circle with a pointed tail,
 * placed beside the finger so it does not sit under it. start() records the origin and move() does
 * nothing until the finger has passed the slop distance. move() then tries four candidate centres
 * in a fixed order and takes the first that fits inside the view with a margin. If none fits, it
 * takes the least overflowing one clamped into bounds, and aims the tail at the touch point.
 * setShape() stores the result and invalidates the owning page view when the shape really changes.
 */
package app.ink;

import android.graphics.PointF;

import annotation.CursorShape;
import app.pdf.render.PdfPageView;
import geometry.Vertex;
import geometry.AngleSnapper;

public final class DragBubbleTracker {
	public final float scale;
	public final float slop;
	/**
	 * False when scale or slop is negative or not finite, or the derived radius is not positive;
	 * start() then never activates the tracker.
	 */
	public final boolean valid;
	public final PdfPageView owner;
	public float startX;
	public float startY;
	public boolean active;
	/**
	 * Set once the slop is first exceeded and kept until the next start() or reset(), so later
	 * small movements still update the bubble.
	 */
	public boolean moved;
	public CursorShape shape;
	public float viewWidth;
	public float viewHeight;

	public DragBubbleTracker(AngleSnapper angleSnapper, float scale, float slop, float viewWidth, float viewHeight, PdfPageView pdfPageView) {
		this.scale = scale;
		this.slop = slop;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.owner = pdfPageView;
		// Radius is 52 scaled units, for example scale 2 gives 104; scale 0 gives radius 0 and
		// makes the tracker invalid.
		float radius = 104.0f * scale * 0.5f;
		this.valid = isFinite(scale) && scale >= 0.0f && isFinite(slop) && slop >= 0.0f && radius > 0.0f && isFinite(radius);
	}

	public static boolean isFinite(float value) {
		return !Float.isNaN(value) && !Float.isInfinite(value);
	}

	public final void reset() {
		this.active = false;
		this.moved = false;
		setShape(null);
	}

	public final void start(float x, float y) {
		this.moved = false;
		// A non-finite touch point leaves the tracker inactive, so move() returns at once until a
		// valid start().
		boolean started = this.valid && isFinite(x) && isFinite(y);
		this.active = started;
		if (!started) {
			setShape(null);
		} else {
			this.startX = x;
			this.startY = y;
			setShape(null);
		}
	}

	public final void move(float x, float y, PointF pointF) {
		if (!this.active) {
			return;
		}
		float dx = x - this.startX;
		float dy = y - this.startY;
		if (!this.moved) {
			float touchSlop = this.slop;
			// The distances are compared squared to avoid a square root: with slop 8, dx 5 and dy
			// 6 give 61 ≤ 64, so the drag is still treated as a tap.
			if ((dy * dy) + (dx * dx) <= touchSlop * touchSlop) {
				return;
			}
			this.moved = true;
		}
		float unit = this.scale;
		float radius = 104.0f * unit * 0.5f;
		// The anchor is copied so the shape keeps its own point even if the caller later changes
		// its PointF.
		PointF anchor = pointF == null ? null : new PointF(pointF.x, pointF.y);
		float width = this.viewWidth;
		float height = this.viewHeight;
		float margin = 8.0f * unit;
		float gap = 24.0f * unit;
		float tailLength = 11.0f * unit;
		float tailHalfWidth = unit * 7.0f;
		CursorShape cursorShape = null;
		// A missing anchor or any bad size leaves cursorShape null, so the bubble is hidden rather
		// than drawn at a wrong place.
		if (AngleSnapper.isFinite(x) && AngleSnapper.isFinite(y) && AngleSnapper.isFinite(width) && AngleSnapper.isFinite(height) && AngleSnapper.isFinite(radius) && AngleSnapper.isFinite(margin) && AngleSnapper.isFinite(gap) && AngleSnapper.isFinite(tailLength) && AngleSnapper.isFinite(tailHalfWidth) && width > 0.0f && height > 0.0f && radius > 0.0f && margin >= 0.0f && gap >= 0.0f && tailLength >= 0.0f && tailHalfWidth >= 0.0f && anchor != null && AngleSnapper.isFinite(anchor.x) && AngleSnapper.isFinite(anchor.y) && AngleSnapper.isFinite(radius + gap)) {
			// candidate bubble centres above, below, right of and left of the touch point
			Vertex[] vertexArr = {new Vertex(x, y - (radius + gap), 1), new Vertex(x, y + (radius + gap), 2), new Vertex((radius + gap) + x, y, 3), new Vertex(x - (radius + gap), y, 4)};
			Vertex vertex = null;
			int i = 0;
			while (true) {
				if (i >= 4) {
					break;
				}
				Vertex candidate = vertexArr[i];
				// A candidate fits when its whole circle lies between margin and size minus
				// margin. With scale 1, width 400 and a touch at (200, 50), the centre above is at
				// y = -26 and fails, while the centre below is at y = 126 and is chosen.
				if (!(candidate.x - radius >= margin && candidate.y - radius >= margin && candidate.x + radius <= width - margin && candidate.y + radius <= height - margin)) {
					i++;
				} else {
					vertex = candidate;
					break;
				}
			}
			// Strict "<" keeps the earlier candidate on equal penalty, so ties favour above, then
			// below, right and left. The winner is then pulled inside the view.
			if (vertex == null) {
				vertex = vertexArr[0];
				double penalty = AngleSnapper.overflowPenalty(vertex, radius, margin, width, height);
				for (int j = 1; j < 4; j++) {
					double candidatePenalty = AngleSnapper.overflowPenalty(vertexArr[j], radius, margin, width, height);
					if (candidatePenalty < penalty) {
						vertex = vertexArr[j];
						penalty = candidatePenalty;
					}
				}
				vertex = new Vertex(AngleSnapper.clampToBounds(vertex.x, radius, margin, width), AngleSnapper.clampToBounds(vertex.y, radius, margin, height), vertex.color);
			}
			float centerY = vertex.y;
			float centerX = vertex.x;
			double atan2 = Math.atan2(y - centerY, x - centerX);
			// asin(halfWidth / radius) is the half-angle of the tail's base on the circle, for
			// example asin(7 / 52) ≈ 0.135 rad at any scale. The clamp keeps the argument inside
			// asin's domain.
			double asin = Math.asin(Math.max(0.0d, Math.min(1.0d, tailHalfWidth / (double) radius)));
			float baseStartX = (float) ((Math.cos(atan2 - asin) * radius) + centerX);
			float baseStartY = (float) ((Math.sin(atan2 - asin) * radius) + centerY);
			float baseEndX = (float) ((Math.cos(atan2 + asin) * radius) + centerX);
			float baseEndY = (float) ((Math.sin(atan2 + asin) * radius) + centerY);
			// The tip lies tailLength beyond the rim, along the line from the centre towards the
			// touch point.
			float tipX = (float) (((radius + tailLength) * Math.cos(atan2)) + centerX);
			float tipY = (float) (((radius + tailLength) * Math.sin(atan2)) + centerY);
			if (AngleSnapper.isFinite(centerX) && AngleSnapper.isFinite(centerY) && AngleSnapper.isFinite(baseStartX) && AngleSnapper.isFinite(baseStartY) && AngleSnapper.isFinite(baseEndX) && AngleSnapper.isFinite(baseEndY) && AngleSnapper.isFinite(tipX) && AngleSnapper.isFinite(tipY) && Double.isFinite((double) centerX - radius) && Double.isFinite((double) centerY - radius) && Double.isFinite((double) centerX + radius) && Double.isFinite((double) centerY + radius)) {
				cursorShape = new CursorShape(vertex.x, vertex.y, radius, baseStartX, baseStartY, baseEndX, baseEndY, tipX, tipY, anchor, vertex.color);
			} else {
				cursorShape = null;
			}
		}
		setShape(cursorShape);
	}

	/**
	 * Equal shapes, compared field by field or by reference, return early so repeated identical
	 * moves do not trigger redraws.
	 */
	public final void setShape(CursorShape cursorShape) {
		CursorShape cursorShape2 = this.shape;
		if (cursorShape2 == cursorShape || (cursorShape2 != null && cursorShape != null && cursorShape2.centerX == cursorShape.centerX && cursorShape2.centerY == cursorShape.centerY && cursorShape2.radius == cursorShape.radius && cursorShape2.baseStartX == cursorShape.baseStartX && cursorShape2.baseStartY == cursorShape.baseStartY && cursorShape2.baseEndX == cursorShape.baseEndX && cursorShape2.baseEndY == cursorShape.baseEndY && cursorShape2.tipX == cursorShape.tipX && cursorShape2.tipY == cursorShape.tipY && cursorShape2.anchorX == cursorShape.anchorX && cursorShape2.anchorY == cursorShape.anchorY && cursorShape2.side == cursorShape.side)) {
			return;
		}
		this.shape = cursorShape;
		this.owner.invalidateView();
	}
}
