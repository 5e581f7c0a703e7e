package app.history;

import android.graphics.RectF;

/**
 * One drawing item with a unique serial number.
 */
public final class DrawingItem
{
    /** Source of the serial numbers. */
    public static long nextSerial = 1L;

    public EditRecord owner;

    public final long serial;

    public final int page;

    public final int kind;

    public int            zOrder;

    /** May be {@code null}. */
    public final RectF bounds;

    /** May be {@code null}. */
    public final RectF dirtyRegion;

    public final String label;

    public final String tag;

    public DrawingItem (int page, int kind, int zOrder, RectF bounds,
                        RectF dirtyRegion, String label, String tag)
    {
        // Locking on the class gives items constructed at the same time distinct serials.
        synchronized (DrawingItem.class)
        {
            // Post-increment, so the first item gets serial 1 and the next gets 2.
            serial = nextSerial++;
        }
        this.page = page;
        this.kind = kind;
        this.zOrder = zOrder;
        // Both rectangles are copied, so later changes by the caller don't move the item.
        this.bounds = bounds  == null ? null : new RectF (bounds);
        this.dirtyRegion = dirtyRegion != null ? new RectF (dirtyRegion) : null;
        this.label= label;
        this.tag= tag;
    }

}
