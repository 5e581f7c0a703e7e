package com.sysafen.ezteditor.feature.smartactions;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Kind tells how target is cast: 0 as AppDialog, 1 as summary sheet, 2 as Dialog, anything else as
 * hint view. A mismatch throws ClassCastException on click.
 */
public final class DialogClickDispatcher implements View.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // dismissDialog
                BottomSheetDialog dialog = (BottomSheetDialog) target;
                dialog.dismiss(); // AiPremiumPrompt's close button
            } break;
            case 1: { // dismissSheet
                DocumentSummaryBottomSheet controller = (DocumentSummaryBottomSheet) target;
                controller.dismiss(); // the summary sheet's close button
            } break;
            // Cast to android.app.Dialog, not to AppDialog as in kind 0.
            case 2: { // dismissDialogOnClick
                Dialog dialog = (Dialog) target;
                dialog.dismiss();
            } break;
            default: { // openHint
                SmartActionsHintView hint = (SmartActionsHintView) target;
                // A tap on the card opens it: nothing happens while no onOpen is set.
                if (hint.getOnOpen() != null) hint.getOnOpen().invoke();
            }
        }
    }
}
