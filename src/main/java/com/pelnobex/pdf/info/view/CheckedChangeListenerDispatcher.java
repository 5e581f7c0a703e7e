/*
 * Checked-change listener that forwards a toggle to CheckboxActions or ToggleActions, together
 * with one stored target whose expected type depends on the mode.
 */
package com.pelnobex.pdf.info.view;

import android.widget.CompoundButton;

public final class CheckedChangeListenerDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public CheckedChangeListenerDispatcher(Object t, int m) {
        mode = m;
        target = t;
    }

    @Override
    public final void onCheckedChanged(CompoundButton c, boolean s) {
        // Modes 0 and 1 cast target to CheckboxActions and any other mode treats it as a Runnable,
        // so the constructor argument must match the chosen mode.
        switch (mode) {
            case 0:
                CheckboxActions.onFirstCheckedChange((CheckboxActions) target, c, s);
                return;
            case 1:
                CheckboxActions.onSecondCheckedChange((CheckboxActions) target, c, s);
                return;
            default:
                ToggleActions.onRunnableCheckedChange((Runnable) target, c, s);
        }
    }
}
