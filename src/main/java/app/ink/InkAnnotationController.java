/*
 * Builds a drawn annotation, either a freehand ink stroke or a line, oval or other shape, from
 * touch points. When the drag ends, it submits the annotation as an AnnotationSpec through
 * EditorController. While saving, finished annotations wait in the pending map so getAnnotations()
 * can still draw them with the one in progress. finishSave() runs under each entry's lock and acts
 * once the entry is both added and synced, then drops it or keeps it as a non-pending draft. The
 * DragBubbleTracker follows the latest point and is reset whenever a stroke ends.
 */
package app.ink;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import annotation.AnnotationDomain;
import annotation.AnnotationSpec;
import annotation.AnnotationType;
import annotation.DraftAnnotation;
import annotation.PageSize;
import app.pdf.render.PdfPageView;
import app.render.DrawingToolSource;
import app.support2.MultiRoleHandler;
import app.support2.TaskHandler;
import app.util3.CollectionUtils;
import editor.input.EditorController;

public final class InkAnnotationController {
	public final EditorController host;
	public final DrawingToolSource undoManager;
	public final DragBubbleTracker shapeTool;
	public final PdfPageView view;
	/**
	 * Bumped by reset(); finishSave compares it with the entry's id to decide whether a saved
	 * entry can be dropped.
	 */
	public long nextRevision;
	public boolean disabled;
	public long nextKey;
	/**
	 * Insertion-ordered, so getAnnotations() lists waiting annotations in the order they were
	 * finished.
	 */
	public final LinkedHashMap pending = new LinkedHashMap();
	public DraftAnnotation current = DraftAnnotation.empty();
	public PageSize currentAnnot;
	/**
	 * -65536 is the ARGB int 0xFFFF0000, opaque red.
	 */
	public int color = -65536;
	public float strokeWidth;
	public AnnotationType shapeType;
	public int page = -1;
	public long lastRevision = Long.MIN_VALUE;

	public InkAnnotationController(EditorController editorController, DrawingToolSource drawingToolSource, DragBubbleTracker shapeTool, PdfPageView pdfPageView) {
		this.host = editorController;
		this.undoManager = drawingToolSource;
		this.shapeTool = shapeTool;
		this.view = pdfPageView;
	}

	public final void reset() {
		if (this.disabled) {
			return;
		}
		this.nextRevision++;
		this.current = DraftAnnotation.empty();
		DragBubbleTracker shapeTool = this.shapeTool;
		if (shapeTool != null) {
			shapeTool.reset();
		}
		refresh();
	}

	/**
	 * Returns an unmodifiable snapshot with the draft in progress first, if any, then every
	 * waiting entry.
	 */
	public final List getAnnotations() {
		ArrayList arrayList = new ArrayList();
		if (!this.current.isEmpty()) {
			arrayList.add(this.current);
		}
		Iterator it = this.pending.values().iterator();
		while (it.hasNext()) {
			arrayList.add(((StrokeEntry) it.next()).annotation);
		}
		return Collections.unmodifiableList(arrayList);
	}

	/**
	 * Ink gets the final point appended. A shape is rebuilt from its first point to pointF, or to
	 * its last point when pointF is null, and an untyped draft becomes empty.
	 */
	public final void finishAnnotation(PointF pointF) {
		if (!this.disabled && !this.current.isEmpty()) {
			DraftAnnotation draft = this.current;
			AnnotationType annotationType = draft.type;
			boolean enqueued = false;
			DraftAnnotation finished;
			if (annotationType == null) {
				finished = DraftAnnotation.empty();
			} else if (annotationType == AnnotationType.INK) {
				finished = new DraftAnnotation(annotationType, DraftAnnotation.appendPoint(draft.points, pointF), null, draft.color, draft.strokeWidth, draft.pending);
			} else {
				finished = DraftAnnotation.createShape(annotationType, draft.pointAt(0), pointF == null ? draft.lastPoint() : pointF, draft.color, draft.strokeWidth).withPending(draft.pending);
			}
			RectF rectF = finished.bounds;
			PointF[] points = finished.points;
			AnnotationType finishedType = finished.type;
			// strokes and shapes smaller than 2 units are discarded
			boolean largeEnough;
			// Ink is measured by the diagonal of its bounding box. Points (0,0), (1,1) and
			// (1.5,0.5) give a 1.5 × 1 box with a diagonal of about 1.80, so the stroke is
			// dropped.
			if (finishedType == AnnotationType.INK) {
				float diagonal;
				if (points.length < 2) {
					diagonal = 0.0f;
				} else {
					PointF first = points[0];
					float maxX = first.x;
					float maxY = first.y;
					float minX = maxX;
					float minY = maxY;
					for (int i = 1; i < points.length; i++) {
						minX = Math.min(minX, points[i].x);
						maxX = Math.max(maxX, points[i].x);
						minY = Math.min(minY, points[i].y);
						maxY = Math.max(maxY, points[i].y);
					}
					float boxWidth = maxX - minX;
					float boxHeight = maxY - minY;
					diagonal = (float) Math.sqrt((boxHeight * boxHeight) + (boxWidth * boxWidth));
				}
				largeEnough = diagonal >= 2.0f;
			} else if (points.length < 2) {
				largeEnough = false;
			} else if (finishedType == AnnotationType.SHAPE_LINE) {
				float dx = finished.lastPoint().x - finished.pointAt(0).x;
				float dy = finished.lastPoint().y - finished.pointAt(0).y;
				largeEnough = Math.sqrt((dy * dy) + (dx * dx)) >= 2.0f;
			} else {
				largeEnough = rectF != null && rectF.width() >= 2.0f && rectF.height() >= 2.0f;
			}
			if (largeEnough) {
				long key = this.nextKey;
				PageSize pageSize = this.currentAnnot;
				// The entry is put in pending before the edit is enqueued, so the stroke stays
				// visible while it is saved.
				StrokeEntry strokeEntry = new StrokeEntry(key, pageSize.pageIndex, pageSize.version, finished.withPending(true));
				this.pending.put(Long.valueOf(key), strokeEntry);
				this.current = DraftAnnotation.empty();
				int colorValue = finished.color;
				float width = finished.strokeWidth;
				// Colour channels are scaled to the 0–1 range and alpha is dropped; the default
				// red becomes {1, 0, 0}.
				float[] fArr = {Color.red(colorValue) / 255.0f, Color.green(colorValue) / 255.0f, Color.blue(colorValue) / 255.0f};
				AnnotationType specType = finished.type;
				AnnotationSpec annotationSpec;
				if (specType == AnnotationType.INK) {
					annotationSpec = new AnnotationSpec(pageSize.pageIndex, AnnotationDomain.DRAW, 1, 15, DraftAnnotation.copyPoints(finished.points), null, null, null, null, fArr, width, 1.0f, null, null);
				} else if (specType == AnnotationType.SHAPE_LINE) {
					annotationSpec = new AnnotationSpec(pageSize.pageIndex, AnnotationDomain.DRAW, 4, 3, null, null, finished.pointAt(0), finished.lastPoint(), null, fArr, width, 1.0f, null, null);
				} else {
					int shapeKind = specType == AnnotationType.SHAPE_OVAL ? 3 : 2;
					RectF bounds = finished.bounds;
					// The bounds are copied so the spec does not share the draft's RectF.
					RectF boundsCopy = bounds == null ? null : new RectF(bounds);
					int subtype = shapeKind == 3 ? 5 : shapeKind == 2 ? 4 : -1;
					annotationSpec = new AnnotationSpec(pageSize.pageIndex, AnnotationDomain.DRAW, shapeKind, subtype, null, boundsCopy, null, null, null, fArr, finished.strokeWidth, 1.0f, null, null);
				}
				// A RuntimeException from enqueueing is treated like a refused edit.
				try {
					EditorController editorController = this.host;
					if (editorController != null && this.undoManager != null && editorController.enqueueEdit(new MultiRoleHandler(this, false, annotationSpec, 29), new TaskHandler(this, false, strokeEntry, 28))) {
						enqueued = true;
					}
				} catch (RuntimeException ignored) {
				}
				// Written under the same lock that finishSave reads it under.
				synchronized (strokeEntry) {
					strokeEntry.added = enqueued;
				}
				// A refused edit removes the entry, but only if the key still maps to this very
				// entry.
				if (!enqueued && ((StrokeEntry) this.pending.get(Long.valueOf(strokeEntry.id))) == strokeEntry) {
					this.pending.remove(Long.valueOf(strokeEntry.id));
				}
				// Runs in case the entry was already synced; otherwise it returns and is
				// presumably run again after sync.
				finishSave(strokeEntry);
				DragBubbleTracker shapeTool = this.shapeTool;
				if (shapeTool != null) {
					shapeTool.reset();
				}
				refresh();
				return;
			}
			// A too-small draft is discarded without any edit being submitted.
			this.current = DraftAnnotation.empty();
			DragBubbleTracker shapeTool2 = this.shapeTool;
			if (shapeTool2 != null) {
				shapeTool2.reset();
			}
			refresh();
			return;
		}
		// Disabled or empty drafts reset the bubble but do not redraw.
		DragBubbleTracker shapeTool3 = this.shapeTool;
		if (shapeTool3 != null) {
			shapeTool3.reset();
		}
	}

	/**
	 * Acts only once an entry is both added and synced. Setting deleted under the lock makes this
	 * run once per entry.
	 */
	public final void finishSave(StrokeEntry strokeEntry) {
		Boolean bool;
		synchronized (strokeEntry) {
			if (!strokeEntry.added || !strokeEntry.synced || strokeEntry.deleted) {
				return;
			}
			strokeEntry.deleted = true;
			bool = strokeEntry.erased;
		}
		// An entry no longer mapped under its id is left alone.
		if (((StrokeEntry) this.pending.get(Long.valueOf(strokeEntry.id))) != strokeEntry) {
			return;
		}
		if (!Boolean.TRUE.equals(bool)) {
			this.pending.remove(Long.valueOf(strokeEntry.id));
		} else {
			// If controller state no longer matches the entry, it stays in pending as a
			// non-pending draft marked dirty instead of being removed.
			if (this.disabled || this.nextRevision != strokeEntry.id || this.page != strokeEntry.pageIndex || this.lastRevision != strokeEntry.revision) {
				strokeEntry.annotation = strokeEntry.annotation.withPending(false);
				strokeEntry.dirty = true;
			} else {
				this.pending.remove(Long.valueOf(strokeEntry.id));
				PdfPageView pdfPageView = this.view;
				if (pdfPageView != null) {
					pdfPageView.requestRedraw(null);
				}
			}
		}
		refresh();
	}

	public final void refresh() {
		PdfPageView pdfPageView = this.view;
		if (pdfPageView != null) {
			pdfPageView.invalidateView();
		}
	}

	public final void moveStroke(float x, float y, ArrayList arrayList) {
		if (!this.disabled && !this.current.isEmpty() && !arrayList.isEmpty()) {
			DraftAnnotation draft = this.current;
			AnnotationType annotationType = this.current.type;
			DraftAnnotation updated;
			if (annotationType == null) {
				updated = DraftAnnotation.empty();
			} else if (annotationType == AnnotationType.INK) {
				PointF[] pointFArr = draft.points;
				// Ink takes every point in the batch in order.
				for (PointF pointF : (ArrayList<PointF>) arrayList) {
					pointFArr = DraftAnnotation.appendPoint(pointFArr, pointF);
				}
				updated = new DraftAnnotation(draft.type, pointFArr, null, draft.color, draft.strokeWidth, draft.pending);
			} else {
				PointF pointF2 = null;
				int size = arrayList.size() - 1;
				// Shapes use the last non-null point of the batch, falling back to the draft's own
				// last point.
				while (true) {
					if (size < 0) {
						break;
					}
					if (arrayList.get(size) != null) {
						pointF2 = (PointF) arrayList.get(size);
						break;
					}
					size--;
				}
				updated = DraftAnnotation.createShape(annotationType, draft.pointAt(0), pointF2 == null ? draft.lastPoint() : pointF2, draft.color, draft.strokeWidth).withPending(draft.pending);
			}
			this.current = updated;
			PointF pointF3 = (PointF) CollectionUtils.getFromEnd(1, arrayList);
			DragBubbleTracker shapeTool = this.shapeTool;
			if (shapeTool != null) {
				shapeTool.move(x, y, pointF3);
			}
			refresh();
		}
	}
}
