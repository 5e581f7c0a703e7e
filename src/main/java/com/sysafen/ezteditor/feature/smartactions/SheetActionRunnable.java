/*
 * Runnable that performs one of four steps on a SmartActionsBottomSheet, chosen by kind: refresh
 * the action list, expand the sheet, focus the input or scroll to the top.
 */
package com.sysafen.ezteditor.feature.smartactions;

public final class SheetActionRunnable implements Runnable {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public SheetActionRunnable(SmartActionsBottomSheet sheet, int kind) {
        this.kind = kind;
        this.sheet = sheet;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: { // refreshActions
                SmartActionsBottomSheet.refreshActions(sheet);
            } break;
            case 1: { // expandSheet
                SmartActionsBottomSheet.expandSheet(sheet);
            } break;
            case 2: { // focusInput
                SmartActionsBottomSheet.focusInput(sheet);
            } break;
            // Kind 3 and every kind outside 0 to 2, negatives included, scroll to the top.
            default: { // scrollToTop
                SmartActionsBottomSheet.scrollToTop(sheet);
            }
        }
    }
}
