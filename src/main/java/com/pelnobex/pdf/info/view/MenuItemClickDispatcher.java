/*
 * Menu item listener bound to a DocumentController and an integer position. It forwards both, with
 * the clicked item, to one of three MenuItemActions handlers picked by mode.
 */
package com.pelnobex.pdf.info.view;

import android.view.MenuItem;

import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class MenuItemClickDispatcher implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    public final DocumentController controller;
    /**
     * The position is fixed when the listener is built, so each position needs its own instance.
     */
    public final int position;

    public MenuItemClickDispatcher(DocumentController c, int p, int m) {
        mode = m;
        controller = c;
        position = p;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The handler's boolean is returned as is, telling Android whether the click was consumed;
        // modes other than 0 and 1 go to the third handler.
        switch (mode) {
            case 0:
                return MenuItemActions.onFirstMenuItemClick(controller, position, item);
            case 1:
                return MenuItemActions.onSecondMenuItemClick(controller, position, item);
            default:
                return MenuItemActions.onThirdMenuItemClick(controller, position, item);

        }
    }
}
