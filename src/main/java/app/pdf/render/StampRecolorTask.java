package app.pdf.render;

import android.graphics.Bitmap;

import annotation.AnnotationDomain;
import app.comment.CommentTextCallback;
import app.editor.ThrowingTask;
import app.history.AnnotationRecord;
import app.pdf.model.PdfAnnot;

/**
 * Gives a visual stamp (role 1: a comment or signature stamp) a new tint and returns its
 * PageLayout, run on the page view's edit queue when a colour is picked in the stamp's colour
 * sheet. The stamp keeps its picture; the engine redraws it tinted, and the store records the
 * tint (AnnotationRecord's Integer slot, which re-creation passes to replaceStampBitmap) so undo
 * and redo restore it. Anything that leaves the stamp as it was ends in IllegalStateException.
 */
public final class StampRecolorTask implements ThrowingTask {
    public final PdfPageView owner;
    public final CommentTextCallback request;
    public final int color;

    public StampRecolorTask(PdfPageView owner, CommentTextCallback request, int color) {
        this.owner = owner;
        this.request = request;
        this.color = color;
    }

    @Override
    public Object run() {
        AnnotationEditor editor = (AnnotationEditor) owner.pdfEngine;
        int page = request.pageIndex;
        int annotId = request.objectId;
        PdfAnnot info = editor.findAnnotInfo(page, annotId);
        if (info == null || info.role != 1) {
            throw new IllegalStateException("Not a visual stamp");
        }
        AnnotationRecord before = editor.annotationStore.getRecord(annotId);
        // The stamp's picture: the copy cached when it was placed, else the one its record holds.
        Bitmap picture = editor.pageCache.getBitmap(annotId);
        if (picture == null && before != null) {
            picture = AnnotationRecord.copyBitmap(before.image);
        }
        if (picture == null || !editor.pdfCore.replaceStampBitmap(page, info.name, picture, color)) {
            throw new IllegalStateException("Could not recolor the stamp");
        }
        editor.updateAppearance(page, annotId, before, picture, color,
                "a stamp recolor with no record of the stamp");
        return editor.buildAnnotRef(page, info.name, 1, 13, (AnnotationDomain) request.owner);
    }
}
