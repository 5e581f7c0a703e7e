package com.sysafen.ezteditor.feature.smartactions;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Kind 0 needs first as AppDialog and second as callback: an earned reward closes the premium
 * prompt and grants access, on the UI thread.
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
                    AiPremiumPrompt.dismissIfAlive(activity, dialog, callback);
                });
            } break;
            // The launch-action role (launchAction) was dropped: nothing constructs this table and
            // the smart-actions sheet has no such step.
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
