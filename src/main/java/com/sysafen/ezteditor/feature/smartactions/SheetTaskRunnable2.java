package com.sysafen.ezteditor.feature.smartactions;

import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Four posted tasks chosen by kind, with target and argument types set by it. Kind 3 and above
 * differ: target is a BottomSheetBehavior and argument a FrameLayout, not a sheet.
 */
public final class SheetTaskRunnable2 implements Runnable {
    public final int kind;
    public final Object argument;
    public final Object target;

    public SheetTaskRunnable2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DocumentChatBottomSheet$prepareDocument$1.updateStatusText((DocumentChatBottomSheet) this.target, (String) this.argument);
                return;
            case 1:
                SmartActionsBottomSheet$executeUnlocked$3.queueSummaryUpdate((SmartActionsBottomSheet) this.target, (AiOfficeSummaryUpdate) this.argument);
                return;
            case 2:
                SmartActionsBottomSheet.runAction((SmartActionsBottomSheet) this.target, (SmartActionId) this.argument);
                return;
            default:
                SmartActionsBottomSheet.configureSheetBehavior((BottomSheetBehavior) this.target, (FrameLayout) this.argument);
                return;
        }
    }
}
