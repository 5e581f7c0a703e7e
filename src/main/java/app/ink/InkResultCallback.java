/*
 * Delivers an annotation-list lookup to EraserController, ignoring it when the controller is
 * closed or reset, or when its stroke changed page, version or domain. A list for the wrong page
 * or revision is replaced by an empty one, so nothing gets erased. Erased ids are then recomputed,
 * and a commit that waited for this result is run.
 */
package app.ink;

import java.util.Collections;

import annotation.AnnotationDomain;
import annotation.AnnotationList;
import annotation.PageSize;
import app.editor.ResultCallback;

public final class InkResultCallback implements ResultCallback {
	public final EraserController owner;
	public final long requestId;
	public final int page;
	public final long tokenId;
	public final AnnotationDomain brush;

	public InkResultCallback(EraserController eraserController, long requestId, int page, long tokenId, AnnotationDomain annotationDomain) {
		this.owner = eraserController;
		this.requestId = requestId;
		this.page = page;
		this.tokenId = tokenId;
		this.brush = annotationDomain;
	}

	@Override // app.editor.ResultCallback
	public final void onResult(Object obj) {
		AnnotationList annotationList = (AnnotationList) obj;
		EraserController eraserController = this.owner;
		if (eraserController.closed || this.requestId != eraserController.nextId) {
			return;
		}
		PageSize pageSize = eraserController.currentStroke;
		if (pageSize == null || pageSize.pageIndex != this.page || pageSize.version != this.tokenId || pageSize.domain != this.brush) {
			return;
		}
		eraserController.pending = false;
		if (annotationList == null || annotationList.pageIndex != this.page || annotationList.revision != this.tokenId) {
			eraserController.currentResult = new AnnotationList(this.page, Collections.EMPTY_LIST, this.tokenId);
		} else {
			eraserController.currentResult = annotationList;
		}
		eraserController.updateErasedIds();
		// Set when the eraser finished before the list arrived.
		if (eraserController.needsCommit) {
			eraserController.commitErase();
		}
	}
}
