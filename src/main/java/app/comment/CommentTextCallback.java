/*
 * Carries the identity of one comment text edit (page, object id, session). When the new contents
 * arrive, onTextResult clears the owning CommentTool's request if it is still this one, writes the
 * contents into the PDF annotation, records the old and new text for history and clears the page's
 * cache.
 */
package app.comment;

import app.analytics.PdfAnnotationManager;
import app.history.AnnotationRecord;
import app.pdf.model.PdfAnnot;
import app.pdf.render.AnnotationEditor;
import app.pdf.render.PdfViewBase;
import app.pdf.render.AnnotationSession;
import app.pdf.render.ViewerActionHandler;

import com.briteto.pdf.viewer.DocumentActivity;

import annotation.AnnotationDomain;

public final class CommentTextCallback implements TextCallback {
    public final Object owner;
    public final int pageIndex;
    public final int objectId;
    public final long sessionId;

    public CommentTextCallback(int pageIndex, int objectId, AnnotationDomain domain, int reserved, long sessionId) {
        // Rejects a negative page, a zero object id, a domain other than SIGN or COMMENT, and a
        // session id of 0 or less; a wrong domain is reported before the session is checked.
        if (pageIndex < 0) {
            throw new IllegalArgumentException("pageIndex must not be negative");
        }
        if (objectId == 0) {
            throw new IllegalArgumentException("objectId must not be zero");
        }
        if (domain == AnnotationDomain.SIGN || domain == AnnotationDomain.COMMENT) {
            if (sessionId <= 0) {
                throw new IllegalArgumentException("sessionId must be positive");
            }
            this.pageIndex = pageIndex;
            this.objectId = objectId;
            this.owner = domain;
            this.sessionId = sessionId;
            return;
        }
        throw new IllegalArgumentException("domain must be SIGN or COMMENT");
    }

    public CommentTextCallback(CommentTool tool, int page, int id, long session) {
        this.owner = tool;
        this.pageIndex = page;
        this.objectId = id;
        this.sessionId = session;
    }

    @Override
    public void onTextResult(String contents) {
        CommentTool tool = (CommentTool) this.owner;
        // Only the request the tool still holds is cleared, so a callback for an older request
        // leaves a newer one pending; this also runs after detach, when host is null and nothing
        // is written.
        if (tool.matchesRequest(this.pageIndex, this.objectId, this.sessionId)) {
            tool.pageIndex = -1;
            tool.objectId = 0;
            tool.sessionId = 0L;
            tool.inProgress = false;
        }
        ViewerActionHandler host = tool.host;
        if (host != null) {
            DocumentActivity activity = host.activity;
            AnnotationSession document = activity.document;
            if (document != null) {
                AnnotationEditor helper = (AnnotationEditor) document;
                PdfAnnotationManager annots = (PdfAnnotationManager) helper.services.manager;
                int id = this.objectId;
                String name = annots.getAnnotationName(id);
                // An id with no annotation name ends here, with nothing written or recorded.
                if (name == null) {
                    return;
                }
                int page = this.pageIndex;
                PdfAnnot info = helper.findAnnotInfo(page, id);
                // The previous text defaults to empty when no annotation info exists, just as null
                // new contents are recorded as empty below.
                String oldText = info == null ? "" : info.contents;
                // History is only committed after the PDF write succeeds, so a failed write leaves
                // no record.
                if (!helper.pdfCore.setAnnotContentsAt(page, name, contents)) {
                    return;
                }
                AnnotationRecord oldRecord = new AnnotationRecord(8, page, null, null, null, null, oldText, null, null, 0.0f, 0, null, null, null);
                AnnotationRecord newRecord = new AnnotationRecord(8, page, null, null, null, null, contents == null ? "" : contents, null, null, 0.0f, 0, null, null, null);
                helper.annotationStore.commit(page, id, oldRecord, newRecord, false);
                PdfViewBase pdfView = activity.docView;
                if (pdfView != null) {
                    pdfView.clearPageCache(page);
                }
            }
        }
    }
}
