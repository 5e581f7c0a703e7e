// Stand-in for AppCompat's AppCompatDelegateImpl window state (its fields are private in appcompat):
// only what its status-guard insets listener (app.support.MultiTaskHelper's default insets role)
// reads and writes.
package app.task2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public final class WindowDelegate {
    public final Context context;
    /** The action mode bar whose top margin follows the status bar, or null. */
    public View anchor;
    /** The decor's content root, parent of the status guard. */
    public final ViewGroup contentRoot;
    /** The view drawn under a translucent status bar, made on first need. */
    public View statusGuard;
    /** Whether the action mode bar overlays the content. */
    public boolean overlayMode;
    /** Scratch rects for the insets computation, made on first need. */
    public Rect insetRect;
    public Rect tempRect;

    public WindowDelegate(Context context, ViewGroup contentRoot) {
        this.context = context;
        this.contentRoot = contentRoot;
    }
}
