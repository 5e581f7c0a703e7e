/*
 * Sends each toggle of a CompoundButton to one of six static handlers, chosen by an integer mode
 * fixed at construction. The listener holds no other state, so one instance per mode can be shared
 * by several buttons.
 */
package com.pelnobex.pdf.info.view;

import android.widget.CompoundButton;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public CheckedChangeDispatcher(int i) {
        this.mode = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Modes 0 to 4 are matched exactly; every other value falls to
        // TextMenuActions.onOptionChanged, so an out-of-range mode is not rejected but routed
        // there.
        switch (this.mode) {
            case 0:
                FileFilterActions.onOptionChanged(compoundButton, z);
                return;
            case 1:
                PageOptions.onFirstOptionChanged(compoundButton, z);
                return;
            case 2:
                PageOptions.onSecondOptionChanged(compoundButton, z);
                return;
            case 3:
                PageOptions.onThirdOptionChanged(compoundButton, z);
                return;
            case 4:
                PageOptions.onFourthOptionChanged(compoundButton, z);
                return;
            default:
                TextMenuActions.onOptionChanged(compoundButton, z);
        }
    }
}
