/*
 * Checked-change listener that carries two untyped objects and hands them, with the button and its
 * new state, to one of three handlers. The mode decides how the two objects are cast.
 */
package com.pelnobex.pdf.info.view;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelnobex.pdf.info.wrapper.DocumentController;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    /**
     * For modes 0 and 1, first must be a Runnable and second a DocumentController. For any other
     * mode, both must be CheckBox instances, or the cast in onCheckedChanged throws.
     */
    public final Object first;
    public final Object second;

    public CheckedChangeHandler(int m, Object f, Object s) {
        mode = m;
        first = f;
        second = s;
    }

    @Override
    public final void onCheckedChanged(CompoundButton c, boolean b) {
        switch (mode) {
            case 0:
                ToggleActions.onFirstControllerCheckedChange((Runnable) first, (DocumentController) second, c, b);
                return;
            case 1:
                ToggleActions.onSecondControllerCheckedChange((Runnable) first, (DocumentController) second, c, b);
                return;
            default:
                PageOptions.onLinkedOptionChanged((CheckBox) first, (CheckBox) second, c, b);
        }
    }
}
