package com.sysafen.ezteditor.feature.smartactions;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

/**
 * An activity-result callback of an AI sheet. Kind 1 is the summary sheet's Save-as picker.
 *
 * The smart-actions sheet's activity-result role (handleActivityResult) and the chat sheet's
 * window-insets role (onApplyWindowInsets) were dropped: nothing constructs them and neither sheet
 * has such a step.
 */
public final class SheetResultListener implements ActivityResultCallback<Object> {
    public final int kind;

    public final AiBottomSheetDialogFragment fragment;

    public SheetResultListener(AiBottomSheetDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object result) {
        switch (this.kind) {
            case 1:
                DocumentSummaryBottomSheet.onSaveAsResult((DocumentSummaryBottomSheet) this.fragment, (Uri) result);
                return;
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }
}
