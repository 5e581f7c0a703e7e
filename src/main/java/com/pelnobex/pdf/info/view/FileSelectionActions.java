package com.pelnobex.pdf.info.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/** The "select all" and "select none" buttons over a list of file check boxes. */
public final class FileSelectionActions {
    private FileSelectionActions() {
    }

    public static void onFirstButtonClick(View list, View button) {
        setAllChecked(list, true);
    }

    public static void onSecondButtonClick(View list, View button) {
        setAllChecked(list, false);
    }

    /** Every check box in {@code view}, however deep, is set to {@code checked}. */
    private static void setAllChecked(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setAllChecked(group.getChildAt(i), checked);
            }
        }
    }
}
