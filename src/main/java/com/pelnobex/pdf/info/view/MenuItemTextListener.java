/*
 * Menu item listener that always forwards its stored String and TextView, with the clicked item,
 * to TextMenuActions.onTextMenuItemClick and returns that handler's result unchanged.
 */
package com.pelnobex.pdf.info.view;

import android.view.MenuItem;
import android.widget.TextView;

public final class MenuItemTextListener implements MenuItem.OnMenuItemClickListener {
    public final String text;
    public final TextView textView;

    public MenuItemTextListener(TextView t, String s) {
        text = s;
        textView = t;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return TextMenuActions.onTextMenuItemClick(text, textView, menuItem);
    }
}
