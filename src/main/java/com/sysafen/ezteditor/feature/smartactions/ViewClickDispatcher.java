/*
 * Click listener shared by the premium prompt, chat message retry, chat suggestions, the
 * smart-actions hint and the editor navigation bar. The kind picks the static handler and fixes
 * what first and second must hold, and each handler also receives the clicked view. Any kind
 * outside 0 to 3 goes to the navigation-bar handler.
 */
package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.jvm.functions.Function1;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;

    /**
     * Receiver or callback for the chosen kind: a BottomSheetDialog, a retry Function1, a chat
     * sheet, a hint view or a navigation bar. A wrong type throws ClassCastException on click.
     */
    public final Object first;

    public final Object second;

    public ViewClickDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // dismissAndInvoke
                AiPremiumPrompt.dismissAndInvoke((BottomSheetDialog) first, (AiPremiumCallback) second, view);
            } break;
            case 1: { // invokeRetry
                DocumentChatAdapter.Holder.invokeRetry((Function1) first, (DocumentChatMessage) second, view);
            } break;
            case 2: { // onSuggestionClick
                DocumentChatBottomSheet.onSuggestionClick((DocumentChatBottomSheet) first, (String) second, view);
            } break;
            case 3: { // dismissHint
                SmartActionsHintView.dismissHint((SmartActionsHintView) first, (ImageView) second, view);
            } break;
            default: { // onNavItemClick
                SmartEditorNavigationBar.onNavItemClick((SmartEditorNavigationBar) first, (SmartNavItem) second, view);
            }
        }
    }
}
