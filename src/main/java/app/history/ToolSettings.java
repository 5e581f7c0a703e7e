package app.history;

import annotation.AnnotationDomain;
import annotation.AnnotationSpec;

/**
 * A snapshot of drawing tool settings.
 */
public final class ToolSettings
{
    public final AnnotationSpec tool;
    /** The mode; {@code NONE} when none was given. */
    public final AnnotationDomain    mode;
    public final int            color;
    public final float[] dashes;
    /** May be {@code null}. */
    public final int[]   pointIds;
    public final float                  width;

    /** Copies the given arrays. */
    public ToolSettings (AnnotationSpec tool, AnnotationDomain mode,
                         int color, float[] dashes, int[] pointIds, float width)
    {
        this.tool   = tool;
        this.mode   = mode == null ? AnnotationDomain.NONE : mode;
        this.color   = color;
        // Unlike pointIds, dashes must not be null; a null array throws here.
        this.dashes  = dashes.clone ();
        // A null array stays null instead of becoming empty, so readers must check for null.
        this.pointIds  = pointIds == null ? null : pointIds.clone ();
        this.width    = width;
    }
}
