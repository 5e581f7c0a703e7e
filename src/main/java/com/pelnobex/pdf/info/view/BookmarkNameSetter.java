package com.pelnobex.pdf.info.view;

import android.widget.TextView;

/**
 * Renames one bookmark from the rename dialog: the row's text shows the new name at once. A blank
 * answer keeps the name.
 */
public final class BookmarkNameSetter {
    public final TextView nameView;

    public BookmarkNameSetter(TextView nameView) {
        this.nameView = nameView;
    }

    public static void applyResult(BookmarkNameSetter setter, String name) {
        if (name != null && !name.trim().isEmpty()) {
            setter.nameView.setText(name.trim());
        }
    }
}
