package com.sysafen.ezteditor.feature.smartactions;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Kind 0 needs first as AppDialog and second as callback. Any other kind needs a FragmentActivity,
 * the sheet and an action id.
 */
public final class PremiumAccessCallback implements AiPremiumCallback {
    public final int kind;

    public final Activity activity;

    public final Object first;

    public final Object second;

    public PremiumAccessCallback(Activity messages, Object singleTonElement, Object holder, int ordinal) {
        this.kind = ordinal;
        this.activity = messages;
        this.first = singleTonElement;
        this.second = holder;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0: { // dismissOnUiThread
                BottomSheetDialog dialog = (BottomSheetDialog) first;
                AiPremiumCallback callback = (AiPremiumCallback) second;
                // AiPremiumPrompt's rewarded-ad callback: on the UI thread, a reward that arrives
                // after the dialog closed or the activity finished is dropped; else the dialog
                // closes and access is granted.
                activity.runOnUiThread(() -> {
                    if (dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                        dialog.dismiss();
                        callback.invoke();
                    }
                });
            } break;
            default: { // launchAction
                // Throws ClassCastException here when the stored activity is not a
                // FragmentActivity.
                FragmentActivity session = (FragmentActivity) activity;
                SmartActionsBottomSheet sheet = (SmartActionsBottomSheet) first;
                SmartActionId runner = (SmartActionId) second;
                SmartActionsBottomSheet.launchAction(session, sheet, runner);
            }
        }
    }
}
