/*
 * Forwards a checked-state change to SmartActionsBottomSheet with the sheet, the button and the
 * new state. Kind 0 goes to the local-only handler; any other kind goes to the personalize
 * handler.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.widget.CompoundButton;

public final class SheetCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public SheetCheckListener(SmartActionsBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0: { // onLocalOnlyChecked
                SmartActionsBottomSheet.onLocalOnlyChecked(sheet, button, checked);
            } break;
            default: { // onPersonalizeChecked
                SmartActionsBottomSheet.onPersonalizeChecked(sheet, button, checked);
            }
        }
    }
}
