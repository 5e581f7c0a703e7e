package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;

import functions.Action;

/**
 * Click listener whose kind picks which sheet handler runs. The stored action and the clicked view
 * are passed on unchanged.
 */
public final class SheetClickDispatcher implements View.OnClickListener {
    public final int kind;

    public final Action action;

    public SheetClickDispatcher(int ordinal, Action runner) {
        this.kind = ordinal;
        this.action = runner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                DocumentSummaryBottomSheet.invokeAction(action, view);
            } break;
            case 1: {
                SmartActionsBottomSheet.invokeOnApply(action, view);
            } break;
            case 2: {
                SmartActionsBottomSheet.invokeOnCopy(action, view);
            } break;
            case 3: {
                SmartActionsBottomSheet.invokeOnShare(action, view);
            } break;
            case 4: {
                SmartActionsBottomSheet.invokeOnSave(action, view);
            } break;
            case 5: {
                SmartActionsBottomSheet.invokeOnReplace(action, view);
            } break;
            case 6: {
                SmartActionsBottomSheet.invokeOnInsert(action, view);
            } break;
            // Every kind other than 0 to 6, including negatives, ends up here and runs the retry
            // handler.
            default: {
                SmartActionsBottomSheet.invokeOnRetry(action, view);
            }
        }
    }
}
