package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

/**
 * Supplies one operation on a sheet's output. Kinds 0 to 18 each choose a fixed handler, and every
 * other value, including 19 and up or negatives, rates the output.
 */
public final class SheetOutputSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final SmartActionOutput output;

    public SheetOutputSupplier(SmartActionsBottomSheet uiAction, SmartActionOutput sink, int ordinal) {
        this.kind = ordinal;
        this.sheet = uiAction;
        this.output = sink;
    }

    /**
     * The same sheet and output go to every branch, and the handler's return value is passed back
     * unchanged.
     */
    @Override
    public final Object invoke() {
        // Callers build this with these ordinals, so renumbering or inserting a case shifts the
        // meaning of every later one. Add new cases just before the default.
        switch (kind) {
            case 0: { // shareOutput
                return SmartActionsBottomSheet.shareOutput(sheet, output);
            }
            case 1: { // copyOutput
                return SmartActionsBottomSheet.copyOutput(sheet, output);
            }
            case 2: { // saveOutputAsNewFile
                return SmartActionsBottomSheet.saveOutputAsNewFile(sheet, output);
            }
            case 3: { // saveOutputCopy
                return SmartActionsBottomSheet.saveOutputCopy(sheet, output);
            }
            case 4: { // applyOutputInPlace
                return SmartActionsBottomSheet.applyOutputInPlace(sheet, output);
            }
            case 5: { // showOutputReport
                return SmartActionsBottomSheet.showOutputReport(sheet, output);
            }
            case 6: { // keepOutputInSession
                return SmartActionsBottomSheet.keepOutputInSession(sheet, output);
            }
            case 7: { // insertOutputAtCursor
                return SmartActionsBottomSheet.insertOutputAtCursor(sheet, output);
            }
            case 8: { // replaceSelectionWithOutput
                return SmartActionsBottomSheet.replaceSelectionWithOutput(sheet, output);
            }
            case 9: { // appendOutput
                return SmartActionsBottomSheet.appendOutput(sheet, output);
            }
            case 10: { // exportOutput
                return SmartActionsBottomSheet.exportOutput(sheet, output);
            }
            case 11: { // printOutput
                return SmartActionsBottomSheet.printOutput(sheet, output);
            }
            case 12: { // sendOutput
                return SmartActionsBottomSheet.sendOutput(sheet, output);
            }
            case 13: { // openOutput
                return SmartActionsBottomSheet.openOutput(sheet, output);
            }
            case 14: { // previewOutput
                return SmartActionsBottomSheet.previewOutput(sheet, output);
            }
            case 15: { // discardOutput
                return SmartActionsBottomSheet.discardOutput(sheet, output);
            }
            case 16: { // retryOutput
                return SmartActionsBottomSheet.retryOutput(sheet, output);
            }
            case 17: { // undoOutput
                return SmartActionsBottomSheet.undoOutput(sheet, output);
            }
            case 18: { // compareOutput
                return SmartActionsBottomSheet.compareOutput(sheet, output);
            }
            default: { // rateOutput
                return SmartActionsBottomSheet.rateOutput(sheet, output);
            }
        }
    }
}
