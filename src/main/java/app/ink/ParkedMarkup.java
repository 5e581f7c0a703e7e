/*
 * Holds a finished gesture that waits for its page's text layout: tool kind, page context, color,
 * markup version and points.
 */
package app.ink;

import android.graphics.PointF;

import java.util.ArrayList;

import annotation.AnnotationType;
import annotation.PageSize;

public final class ParkedMarkup {
    public final AnnotationType kind;
    public final PageSize context;
    public final int color;
    public final long markupVersion;
    public final ArrayList<PointF> points;

    public ParkedMarkup(AnnotationType kind, PageSize context, int color, long markupVersion, ArrayList<PointF> points) {
        this.kind = kind;
        this.context = context;
        this.color = color;
        this.markupVersion = markupVersion;
        // Copied so that clearing the caller's list leaves the parked points intact.
        this.points = new ArrayList<>(points);
    }

    public ParkedMarkup(ParkedMarkup parkedMarkup, long version) {
        this.kind = parkedMarkup.kind;
        // Rebinds to a new text version; the point list stays shared with the source.
        this.context = parkedMarkup.context.withVersion(version);
        this.color = parkedMarkup.color;
        this.markupVersion = parkedMarkup.markupVersion;
        this.points = parkedMarkup.points;
    }
}
