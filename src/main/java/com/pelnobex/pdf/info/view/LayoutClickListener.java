/*
 * Click listener that captures a MenuActions owner, a FrameLayout, an anchor View and an EditText.
 * On each click it passes all four, plus the clicked view, to one of two MenuActions handlers.
 */
package com.pelnobex.pdf.info.view;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int mode;
    public final View anchor;
    public final FrameLayout layout;
    public final EditText input;
    public final MenuActions owner;

    public LayoutClickListener(MenuActions a, FrameLayout f, View av, EditText e, int m) {
        mode = m;
        owner = a;
        layout = f;
        anchor = av;
        input = e;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 selects onFirstLayoutClick and every other mode onSecondLayoutClick; the stored
        // anchor is passed separately from v, the view actually clicked.
        switch (mode) {
            case 0:
                MenuActions.onFirstLayoutClick(owner, layout, anchor, input, v);
                return;
            default:
                MenuActions.onSecondLayoutClick(owner, layout, anchor, input, v);

        }
    }
}
