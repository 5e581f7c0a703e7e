package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

/**
 * Supplies one operation on a sheet's output: kind 0 shares it, kind 13 opens it.
 */
public final class SheetOutputSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final SmartActionOutput output;

    public SheetOutputSupplier(SmartActionsBottomSheet sheet, SmartActionOutput output, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.output = output;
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
                SmartActionsBottomSheet.shareOutput(sheet, output);
                return kotlin.Unit.INSTANCE;
            }
            case 13: { // openOutput
                SmartActionsBottomSheet.openOutput(sheet, output);
                return kotlin.Unit.INSTANCE;
            }
            // Kinds 1-12 and 14-18 and the default (copy, save, apply, report, keep, insert,
            // replace, append, export, print, send, preview, discard, retry, undo, compare, rate)
            // were dropped: nothing constructs this table and the sheet has none of those steps.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
