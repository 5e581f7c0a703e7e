/*
 * Action that binds a SmartActionsBottomSheet to one SmartActionId and, when invoked, returns the
 * result of one sheet operation chosen by kind: run the action locally, run it with AI, build its
 * prompt, or run it as a premium action.
 */
package com.sysafen.ezteditor.feature.smartactions;

import functions.Action;

public final class SheetIdSupplier implements Action {
    public final int kind;

    public final SmartActionsBottomSheet sheet;

    public final SmartActionId actionId;

    public SheetIdSupplier(SmartActionsBottomSheet sheet, SmartActionId actionId, int kind) {
        this.kind = kind;
        this.sheet = sheet;
        this.actionId = actionId;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: { // runLocalAction
                return SmartActionsBottomSheet.runLocalAction(sheet, actionId);
            }
            case 1: { // runAiAction
                return SmartActionsBottomSheet.runAiAction(sheet, actionId);
            }
            case 2: { // buildActionPrompt
                return SmartActionsBottomSheet.buildActionPrompt(sheet, actionId);
            }
            // Kind 3 and every kind outside 0 to 2 land here.
            default: { // runPremiumAction
                return SmartActionsBottomSheet.runPremiumAction(sheet, actionId);
            }
        }
    }
}
