/*
 * Action that pairs a sheet with one TextInputEditText. By kind, it submits the prompt, reads the
 * prompt text or clears the prompt, and returns what the sheet method returns.
 */
package com.sysafen.ezteditor.feature.smartactions;

import com.google.android.material.textfield.TextInputEditText;

import functions.Action;

public final class SheetTextSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final TextInputEditText text;

    public SheetTextSupplier(SmartActionsBottomSheet sheet, TextInputEditText text, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: { // submitPrompt
                return SmartActionsBottomSheet.submitPrompt(sheet, text);
            }
            case 1: { // readPromptText
                return SmartActionsBottomSheet.readPromptText(sheet, text);
            }
            // Any kind other than 0 or 1 clears the field, so an out-of-range kind wipes the
            // prompt instead of throwing.
            default: { // clearPrompt
                return SmartActionsBottomSheet.clearPrompt(sheet, text);
            }
        }
    }
}
