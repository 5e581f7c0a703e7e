package app.crop;

import android.graphics.Rect;
import android.view.View;

import bottomnav.BottomNavItemView;
import navbar.NavItemView;
import viewport.ViewportState;

import com.google.android.material.badge.BadgeDrawable;

/**
 * Layout change listener; {@code kind} selects what a layout change
 * updates on {@code target}.
 */
public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int   kind;             // 0 crop overlay size, 1 unsupported, 2 viewport position, other: icon badge bounds
    public final Object target;


    public LayoutChangeHandler(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        switch (kind) {
            case 0:
                ((CropOverlay) target).updateSize();
                return;
            case 1:
                throw null;
            case 2:
                final ViewportState viewport = (ViewportState) target;
                final int[] loc = new int[2];
                // The screen position is read again on each layout, since the view can move
                // without changing size.
                v.getLocationOnScreen(loc);
                viewport.screenLeft = loc[0]; // left edge on screen
                v.getWindowVisibleDisplayFrame(viewport.visibleFrame); // visible window area, px
                return;
            default:
                // The badge bounds follow the icon's drawing rect, which is in the icon's own
                // coordinates, so they are redone on every layout.
                final NavItemView navItem = (BottomNavItemView) target;
                if (navItem.icon.getVisibility() != View.VISIBLE) return; // hidden icon: nothing to position
                final BadgeDrawable badge = navItem.badge;
                if (badge != null) {
                    final Rect clip = new Rect();
                    navItem.icon.getDrawingRect(clip);
                    badge.setBounds(clip);
                    badge.updateBadgeCoordinates(navItem.icon, null);
                }
                return;
        }
    }
}
