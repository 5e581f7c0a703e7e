/*
 * Routes a dialog's show event to the static show handler of one AI bottom sheet, chosen by the
 * kind fixed at construction, and passes along the sheet fragment and its BottomSheetDialog.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final AiBottomSheetDialogFragment fragment;
    public final BottomSheetDialog callback;

    public BottomSheetShowListener(AiBottomSheetDialogFragment fragment, BottomSheetDialog callback, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        // Kind 0 goes to the chat sheet, 1 to the summary sheet, and any other value to the
        // smart-actions sheet. The fragment must be of that sheet's type or the cast throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                DocumentChatBottomSheet.onDialogShow((DocumentChatBottomSheet) this.fragment, this.callback, dialogInterface);
                return;
            case 1:
                DocumentSummaryBottomSheet.onDialogShow((DocumentSummaryBottomSheet) this.fragment, this.callback, dialogInterface);
                return;
            default:
                SmartActionsBottomSheet.onDialogShow((SmartActionsBottomSheet) this.fragment, this.callback, dialogInterface);
                return;
        }
    }
}
