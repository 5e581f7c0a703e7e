package com.pelnobex.pdf.info.view;

import android.widget.TextView;

/**
 * Renames one entry of the book's contents from the rename dialog: the entry's row shows the new
 * name. A blank answer keeps the name.
 */
public final class ContentNameSetter {
    public final TextView nameView;

    public ContentNameSetter(TextView nameView) {
        this.nameView = nameView;
    }

    public static void applyResult(ContentNameSetter setter, String name) {
        if (name != null && !name.trim().isEmpty()) {
            setter.nameView.setText(name.trim());
        }
    }
}
