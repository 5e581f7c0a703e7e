package viewport;

import android.graphics.Rect;

/**
 * Where a watched view sits on screen, kept up to date by app.crop.LayoutChangeHandler (kind 2)
 * on every layout of the view: its left edge on screen and the window's visible area.
 */
public final class ViewportState {
    /** The view's left edge in screen pixels. */
    public int screenLeft;
    /** The part of the window not covered by system bars or the keyboard, in screen pixels. */
    public final Rect visibleFrame = new Rect();
}
