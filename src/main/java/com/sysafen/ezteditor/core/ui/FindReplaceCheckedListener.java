/*
 * Forwards a change on one of the find-replace bar's option toggles to the bar: mode 0 routes it
 * to the whole-word handler and any other mode to the match-case handler, passing along the button
 * and its new checked state.
 */
package com.sysafen.ezteditor.core.ui;

import android.widget.CompoundButton;

public final class FindReplaceCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final FindReplaceBar bar;
    // 0 for the whole-word toggle, anything else for match-case
    public final int mode;

    public FindReplaceCheckedListener(FindReplaceBar bar, int mode) {
        this.mode = mode;
        this.bar = bar;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: FindReplaceBar.onWholeWordChecked(bar, buttonView, isChecked);
                break;
            default: FindReplaceBar.onMatchCaseChecked(bar, buttonView, isChecked);
                break;
        }
    }
}
