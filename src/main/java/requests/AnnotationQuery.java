package requests;

import app.editor.ThrowingTask;
import app.pdf.model.PdfAnnot;
import app.pdf.render.AnnotationEditor;
import kotlinx.coroutines.tasks.a_2;

/**
 * Reads, on the edit session's worker, the text an annotation holds now, so CommentTool can hand
 * it on for its pending text edit. The document comes in [lookup]'s b, as MultiTask reads it from
 * the same kind of holder.
 */
public final class AnnotationQuery implements ThrowingTask {
    /** Holds the open document (an AnnotationEditor) in its b. */
    public final a_2 lookup;
    public final int pageIndex;
    public final int annotId;

    public AnnotationQuery(a_2 lookup, int pageIndex, int annotId) {
        this.lookup = lookup;
        this.pageIndex = pageIndex;
        this.annotId = annotId;
    }

    /**
     * The annotation's contents ("" when it has none), or null when the page no longer lists it.
     */
    @Override
    public Object run() {
        PdfAnnot info = ((AnnotationEditor) lookup.b).findAnnotInfo(pageIndex, annotId);
        return info == null ? null : info.contents;
    }
}
