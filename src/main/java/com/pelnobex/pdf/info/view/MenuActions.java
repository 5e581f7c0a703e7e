package com.pelnobex.pdf.info.view;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The library list's search and filters. The search field sits in a frame that opens over the
 * search button (the anchor); the filter menus write into a map of filter name to chosen value,
 * shown in a frame while any filter is set.
 */
public final class MenuActions {
    /** The search text last applied; empty for none. */
    public String query = "";

    /** The search button: the field opens in place of the button and takes the keyboard. */
    public static void onFirstLayoutClick(MenuActions owner, FrameLayout frame, View anchor, EditText input, View view) {
        frame.setVisibility(View.VISIBLE);
        anchor.setVisibility(View.GONE);
        input.requestFocus();
        keyboard(input).showSoftInput(input, 0);
    }

    /** The field's close button: its text is applied, and the field folds back into the button. */
    public static void onSecondLayoutClick(MenuActions owner, FrameLayout frame, View anchor, EditText input, View view) {
        owner.query = input.getText().toString().trim();
        keyboard(input).hideSoftInputFromWindow(input.getWindowToken(), 0);
        frame.setVisibility(View.GONE);
        anchor.setVisibility(View.VISIBLE);
    }

    /** A value picked in filter {@code name}'s menu: the filter is set to it. */
    public static boolean onFirstMenuItemClick(MenuActions owner, Map filters, String name, FrameLayout frame, MenuItem item) {
        filters.put(name, item.getTitle().toString());
        frame.setVisibility(View.VISIBLE);
        return true;
    }

    /** The menu's "any" entry: filter {@code name} is cleared; the frame hides with the last one. */
    public static boolean onSecondMenuItemClick(MenuActions owner, Map filters, String name, FrameLayout frame, MenuItem item) {
        filters.remove(name);
        if (filters.isEmpty()) {
            frame.setVisibility(View.GONE);
        }
        return true;
    }

    private static InputMethodManager keyboard(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
