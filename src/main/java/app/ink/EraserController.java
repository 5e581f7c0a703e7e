/*
 * Turns eraser movements into deletions of annotations on the current page. The points list holds
 * the eraser path, with null entries between strokes. When a page's annotation list arrives
 * through InkResultCallback, updateErasedIds() hit-tests that path and records the touched
 * annotation ids. commitErase() packs those ids into a PendingErase, clears local state and
 * enqueues the delete through EditorController. finishErase() then redraws and reports the count
 * once that pending erase is both ready and started. The nextId and version counters, bumped by
 * reset(), let late callbacks tell they are stale.
 */
package app.ink;

import android.content.Context;
import android.graphics.PointF;
import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import annotation.AnnotationDomain;
import annotation.AnnotationList;
import annotation.DeleteResult;
import annotation.PageSize;
import app.pdf.render.PdfPageView;
import app.render.DrawingToolSource;
import app.text.TextSelectionHelper;
import app.ui.TabIndicatorHelper;
import callback.DeleteCharCallback;
import zoom.ZoomDetector;
import editor.input.EditorController;

public final class EraserController {
	public final ZoomDetector context;
	public final DrawingToolSource undoManager;
	public final TabIndicatorHelper geometry;
	public final PdfPageView renderer;
	public final EditorController documentHost;
	/**
	 * Request counter that InkResultCallback compares with its own requestId to drop results from
	 * before the last reset().
	 */
	public long nextId;
	public PageSize currentStroke;
	public AnnotationList currentResult;
	public boolean pending;
	/**
	 * Captured in each PendingErase; finishErase redraws only if it is unchanged since the erase
	 * was committed.
	 */
	public long version;
	public boolean closed;
	public final ArrayList points = new ArrayList();
	/**
	 * Insertion-ordered set, so an annotation hit by several segments is deleted once and ids keep
	 * the order they were first hit.
	 */
	public final LinkedHashSet erasedIds = new LinkedHashSet();
	/**
	 * Compared in finishErase with the committed stroke's page index and version to decide whether
	 * a redraw still applies.
	 */
	public int pageIndex = -1;
	public long lastId = Long.MIN_VALUE;
	public boolean hasPoints;
	public boolean needsCommit;

	public EraserController(EditorController editorController, DrawingToolSource drawingToolSource, TabIndicatorHelper tabIndicatorHelper, PdfPageView pdfPageView, ZoomDetector passwordCancelListener) {
		this.documentHost = editorController;
		this.undoManager = drawingToolSource;
		this.geometry = tabIndicatorHelper;
		this.renderer = pdfPageView;
		this.context = passwordCancelListener;
	}

	public final void reset() {
		if (this.closed) {
			return;
		}
		// Bumping both counters makes any result or erase already in flight fail its match checks.
		this.nextId++;
		this.version++;
		this.currentStroke = null;
		this.currentResult = null;
		this.pending = false;
		clearPoints();
		this.renderer.invalidateView();
	}

	public final void clearPoints() {
		this.hasPoints = false;
		this.needsCommit = false;
		this.points.clear();
		this.erasedIds.clear();
	}

	public final void finishErase(PendingErase pendingErase) {
		// The done flag makes the body run at most once per PendingErase, however many times it is
		// called.
		if (pendingErase.ready && pendingErase.started && !pendingErase.done) {
			pendingErase.done = true;
			if (this.closed || ((DeleteResult) pendingErase.result) == null || ((DeleteResult) pendingErase.result).count <= 0) {
				return;
			}
			PdfPageView pdfPageView = this.renderer;
			if (this.version == pendingErase.version && this.pageIndex == pendingErase.stroke.pageIndex && this.lastId == pendingErase.stroke.version) {
				pdfPageView.requestRedraw(null);
			}
			// The pending callback is dispatched and the toast shown even when the redraw was
			// skipped because state moved on.
			pdfPageView.dispatchPendingCallback();
			int deletedCount = ((DeleteResult) pendingErase.result).count;
			Context appContext = this.context.context;
			if (appContext != null && deletedCount > 0) {
				Toast.makeText(appContext, appContext.getString(R.string.chrome_annot_items_deleted, Integer.valueOf(deletedCount)), Toast.LENGTH_SHORT).show();
			}
		}
	}

	public final void commitErase() {
		boolean enqueued;
		this.needsCommit = false;
		PageSize pageSize = this.currentStroke;
		PdfPageView pdfPageView = this.renderer;
		// With nothing to delete the path is just discarded and the overlay redrawn.
		if (pageSize == null || this.erasedIds.isEmpty()) {
			clearPoints();
			pdfPageView.invalidateView();
			return;
		}
		PageSize pageSize2 = this.currentStroke;
		LinkedHashSet linkedHashSet = this.erasedIds;
		int[] iArr = new int[linkedHashSet.size()];
		Iterator it = linkedHashSet.iterator();
		int index = 0;
		while (it.hasNext()) {
			iArr[index] = ((Integer) it.next()).intValue();
			index++;
		}
		// The version is captured before local state is cleared, so finishErase can tell whether a
		// reset() happened in between.
		PendingErase pendingErase = new PendingErase(pageSize2, this.version);
		clearPoints();
		pdfPageView.invalidateView();
		EditorController editorController = this.documentHost;
		// Without a host or undo manager nothing is enqueued; ready stays false and finishErase
		// does nothing.
		if (editorController == null || this.undoManager == null) {
			enqueued = false;
		} else {
			TextSelectionHelper textSelectionHelper = new TextSelectionHelper();
			textSelectionHelper.tertiary = this;
			textSelectionHelper.primary = pageSize2;
			textSelectionHelper.secondary = iArr;
			enqueued = editorController.enqueueEdit(textSelectionHelper, new DeleteCharCallback(this, false, pendingErase, 26));
		}
		pendingErase.ready = enqueued;
		// Called at once in case the started flag is already set; otherwise it returns without
		// effect.
		finishErase(pendingErase);
	}

	public final void updateErasedIds() {
		this.erasedIds.clear();
		AnnotationList annotationList = this.currentResult;
		if (annotationList != null && this.currentStroke != null) {
			ArrayList arrayList = this.points;
			if (!arrayList.isEmpty()) {
				AnnotationList annotationList2 = this.currentResult;
				PageSize pageSize = this.currentStroke;
				AnnotationDomain annotationDomain = pageSize.domain;
				// The hit radius is brush size × 12 divided by the page scale; size 1 at scale 2
				// gives 6, and a negative result is clamped to 0 below.
				float radius = (pageSize.size * 12.0f) / pageSize.scale;
				this.geometry.getClass();
				LinkedHashSet linkedHashSet = new LinkedHashSet();
				if (annotationList2 != null && !arrayList.isEmpty()) {
					float max = Math.max(0.0f, radius);
					Iterator it = arrayList.iterator();
					PointF pointF = null;
					// null entries separate strokes; a stroke of a single point is tested as a dot
					int strokePoints = 0;
					while (true) {
						if (!it.hasNext()) {
							break;
						}
						PointF pointF2 = (PointF) it.next();
						if (pointF2 == null) {
							if (strokePoints == 1) {
								TabIndicatorHelper.collectHitIds(annotationList2, annotationDomain, pointF.x, pointF.y, pointF.x, pointF.y, max, linkedHashSet);
							}
							strokePoints = 0;
						} else if (pointF == null) {
							strokePoints = 1;
						} else {
							// Each consecutive pair of points in a stroke is tested as a segment
							// with the radius as tolerance.
							TabIndicatorHelper.collectHitIds(annotationList2, annotationDomain, pointF.x, pointF.y, pointF2.x, pointF2.y, max, linkedHashSet);
							strokePoints++;
						}
						pointF = pointF2;
					}
					// The final stroke has no trailing null, so a lone last point is tested here
					// as a zero-length segment.
					if (strokePoints == 1) {
						TabIndicatorHelper.collectHitIds(annotationList2, annotationDomain, pointF.x, pointF.y, pointF.x, pointF.y, max, linkedHashSet);
					}
				}
				this.erasedIds.addAll(linkedHashSet);
			}
		}
		this.renderer.invalidateView();
	}
}
