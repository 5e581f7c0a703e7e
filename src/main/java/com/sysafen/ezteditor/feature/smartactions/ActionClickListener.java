/*
 * Routes a click on one smart-action entry to one of three static handlers on
 * SmartActionsBottomSheet, passing the sheet, the action definition and the clicked view. The kind
 * fixed at construction picks the handler.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final SmartActionDefinition definition;

    public ActionClickListener(SmartActionsBottomSheet sheet, SmartActionDefinition definition, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.definition = definition;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // onActionClick
                SmartActionsBottomSheet.onActionClick(sheet, definition, view);
            } break;
            case 1: { // onActionDetailsClick
                SmartActionsBottomSheet.onActionDetailsClick(sheet, definition, view);
            } break;
            // Any kind other than 0 or 1 lands here, so an out-of-range kind acts as a pin click
            // instead of failing.
            default: { // onActionPinClick
                SmartActionsBottomSheet.onActionPinClick(sheet, definition, view);
            }
        }
    }
}
