package app.dispatch;

import android.graphics.RectF;

/**
 * One comment-like annotation of the document as the comment list shows it:
 * {@code ViewerActionHandler.collectAnnotations} makes one for every unlocked note or
 * text-bearing markup, and the comment review sheet groups replies under the note they answer.
 */
public final class AnnotationSummary {
    /** Zero-based page the annotation is on. */
    public final int page;
    /** The annotation's object id on that page. */
    public final int id;
    /** The annotation's text (its /Contents); never null. */
    public final String text;
    /** Bounds on the page, in page units. */
    public final RectF bounds;
    /** Kind of annotation as {@code TextLayoutUtils.mapRawToIndex} numbers it (0 a note). */
    public final int typeIndex;
    /** Object id of the annotation this one replies to (its /IRT); 0 for a top-level one. */
    public final int parentId;

    public AnnotationSummary(int page, int id, String text, RectF bounds, int typeIndex, int parentId) {
        this.page = page;
        this.id = id;
        this.text = text == null ? "" : text;
        this.bounds = bounds;
        this.typeIndex = typeIndex;
        this.parentId = parentId;
    }
}
