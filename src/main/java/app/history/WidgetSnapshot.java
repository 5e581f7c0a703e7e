package app.history;

import android.graphics.RectF;

import app.pdf.render.AnnotationInfo;

/**
 * Copy of a form widget's UI type, bounds, field name, value, option labels,
 * alternate name and flags, taken from an {@link AnnotationInfo}.
 * {@code active} starts out true.
 */
public final class WidgetSnapshot {
    public final int type;
    public final String name;
    public final RectF bounds;
    public final String value;
    public final String[] options;
    public final String alternateName;
    public final int flags;
    public boolean active = true;

    public WidgetSnapshot(AnnotationInfo widget) {
        this.type = widget.order;
        this.name = widget.subject;
        // Bounds and options are copied, so later changes to the AnnotationInfo's rectangle or
        // array do not reach this snapshot.
        this.bounds = new RectF(widget.bounds);
        this.value = widget.text;
        this.options = widget.tags.clone();
        this.alternateName = widget.author;
        this.flags = widget.level;
    }
}
