package com.pelnobex.pdf.info.view;

import android.widget.CompoundButton;

/**
 * Two check boxes of which at most one is on (e.g. sort by name / sort by date): checking one
 * clears the other.
 */
public final class CheckboxActions {
    public final CompoundButton first;
    public final CompoundButton second;

    public CheckboxActions(CompoundButton first, CompoundButton second) {
        this.first = first;
        this.second = second;
    }

    public static void onFirstCheckedChange(CheckboxActions pair, CompoundButton button, boolean checked) {
        if (checked) {
            pair.second.setChecked(false);
        }
    }

    public static void onSecondCheckedChange(CheckboxActions pair, CompoundButton button, boolean checked) {
        if (checked) {
            pair.first.setChecked(false);
        }
    }
}
