package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;

/**
 * Kind 0 closes the sheet and every other value opens search. Both handlers receive the clicked
 * view.
 */
public final class SheetClickHandler implements View.OnClickListener {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public SheetClickHandler(SmartActionsBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // onCloseClick
                SmartActionsBottomSheet.onCloseClick(sheet, view);
            } break;
            // The search role (onSearchClick) was dropped: nothing constructs it and the sheet has
            // no search.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
