package bottomnav;

import android.content.Context;

import navbar.NavItemView;

/** A {@link NavItemView} of a bottom navigation bar. */
public final class BottomNavItemView extends NavItemView {
    public BottomNavItemView(Context context) {
        super(context);
    }
}
