/*
 * Menu item listener that binds a MenuActions owner, a raw Map, a String and a FrameLayout. It
 * forwards all four, with the clicked item, to one of two MenuActions handlers.
 */
package com.pelnobex.pdf.info.view;

import android.view.MenuItem;
import android.widget.FrameLayout;

import java.util.Map;

public final class MenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    public final String text;
    public final FrameLayout layout;
    public final MenuActions owner;
    public final Map extras;

    public MenuItemListener(MenuActions a, Map map, String t, FrameLayout f, int m) {
        mode = m;
        owner = a;
        extras = map;
        text = t;
        layout = f;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Mode 0 runs onFirstMenuItemClick and any other mode onSecondMenuItemClick; the returned
        // boolean reports to Android whether the click was consumed.
        switch (mode) {
            case 0:
                return MenuActions.onFirstMenuItemClick(owner, extras, text, layout, menuItem);
            default:
                return MenuActions.onSecondMenuItemClick(owner, extras, text, layout, menuItem);
        }
    }
}
