package com.pelnobex.pdf.info.view;

import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Steps of the text settings: the hyphenation switch, a long text (the book's description) that
 * opens and folds on tap, and a value picked from a text field's menu.
 */
public final class TextMenuActions {
    /** Lines a folded description shows. */
    public static final int FOLDED_LINES = 3;

    /** Break long words at line ends. */
    public static volatile boolean hyphenation;

    private TextMenuActions() {
    }

    public static void onOptionChanged(CompoundButton button, boolean checked) {
        hyphenation = checked;
    }

    /** A folded text opens in full; an open one folds back to {@link #FOLDED_LINES} lines. */
    public static void onTextViewClick(TextView textView, View view) {
        textView.setMaxLines(textView.getMaxLines() == FOLDED_LINES ? Integer.MAX_VALUE : FOLDED_LINES);
    }

    /**
     * A menu entry picked for a text field: the field shows the entry's title and keeps the value
     * the entry stands for as its tag.
     */
    public static boolean onTextMenuItemClick(String value, TextView textView, MenuItem item) {
        textView.setText(item.getTitle());
        textView.setTag(value);
        return true;
    }
}
