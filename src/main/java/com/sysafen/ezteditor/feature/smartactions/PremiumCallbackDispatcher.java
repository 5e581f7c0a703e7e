/*
 * Premium-access callback that, once invoked, runs a smart action through SmartActionsBottomSheet.
 * Callers never pass a kind, because the constructor they pick sets it. The form ending in a
 * Dialog sets kind 0 and hands that dialog to runActionAfterDialog. The form starting with an
 * AiPremiumAccessController sets kind 1 and hands the controller to runAfterPremiumCheck.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

public final class PremiumCallbackDispatcher implements AiPremiumCallback {
    public final int kind;

    public final FragmentActivity fragment;

    public final SmartActionsBottomSheet sheet;

    public final SmartActionId actionId;

    /**
     * Holds the Dialog for kind 0 or the AiPremiumAccessController for kind 1; invoke casts it by
     * kind, and the constructors keep the two matched.
     */
    public final Object extra;

    public PremiumCallbackDispatcher(FragmentActivity session, SmartActionsBottomSheet fragment, SmartActionId actions, Dialog loading) {
        this.kind = 0;
        this.fragment = session;
        this.sheet = fragment;
        this.actionId = actions;
        this.extra = loading;
    }

    @Override
    public final void invoke() {
        switch (kind) {
            case 0: { // runActionAfterDialog
                Object errorText = extra;
                SmartActionsBottomSheet.runActionAfterDialog(fragment, sheet, actionId, (Dialog) errorText);
            } break;
            default: { // runAfterPremiumCheck
                Object view = extra;
                SmartActionsBottomSheet.runAfterPremiumCheck((AiPremiumAccessController) view, fragment, sheet, actionId);
            }
        }
    }

    public PremiumCallbackDispatcher(AiPremiumAccessController allowed, FragmentActivity session, SmartActionsBottomSheet fragment, SmartActionId actions) {
        this.kind = 1;
        this.extra = allowed;
        this.fragment = session;
        this.sheet = fragment;
        this.actionId = actions;
    }
}
