package com.sysafen.ezteditor.feature.smartactions;

import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import common.ResultCallback;

/**
 * Serves two unrelated callbacks. For onResult, kind 1 expects a Uri from the summary sheet's
 * save-as flow, and any other kind expects an ActivityResult for smart actions.
 */
public final class SheetResultListener implements OnApplyWindowInsetsListener, ResultCallback {
    public final int kind;
    public final AiBottomSheetDialogFragment fragment;

    public SheetResultListener(AiBottomSheetDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // common.ResultCallback
    public void onResult(Object result) {
        switch (this.kind) {
            case 1:
                DocumentSummaryBottomSheet.onSaveAsResult((DocumentSummaryBottomSheet) this.fragment, (Uri) result);
                return;
            default:
                SmartActionsBottomSheet.handleActivityResult((SmartActionsBottomSheet) this.fragment, (ActivityResult) result);
                return;
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return DocumentChatBottomSheet.onApplyWindowInsets((DocumentChatBottomSheet) this.fragment, view, insets);
    }
}
