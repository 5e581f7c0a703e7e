/*
 * Holds one annotation's page, order, bounds, text, author, subject, tags, several display flags
 * and a level, all set once in the constructor and read through public final fields. The
 * constructor turns a null text into an empty string and a null tags array into an empty array, so
 * readers need no null checks on those two.
 */
package app.pdf.render;

import android.graphics.RectF;

public final class AnnotationInfo {
    public final int pageNumber;
    public final int order;
    public final RectF bounds;
    public final String text;
    public final String author;
    public final String subject;
    public final String[] tags;
    public final boolean locked;
    public final boolean hidden;
    public final boolean visible;
    public final int level;
    public final boolean expanded;

    /**
     * The bounds and tags are stored by reference, so later changes the caller makes to that RectF
     * or array show through this object.
     */
    public AnnotationInfo(int pageNumber, int order, RectF bounds, String text, String author, String subject, String[] tags, boolean locked, boolean hidden, boolean visible, int level, boolean expanded) {
        this.pageNumber = pageNumber;
        this.order = order;
        this.bounds = bounds;
        text = text == null ? "" : text;
        this.text = text;
        this.author = author;
        this.subject = subject;
        if (tags == null) {
            tags = new String[0];
        }
        this.tags = tags;
        this.locked = locked;
        this.hidden = hidden;
        this.visible = visible;
        this.level = level;
        this.expanded = expanded;
    }
}
