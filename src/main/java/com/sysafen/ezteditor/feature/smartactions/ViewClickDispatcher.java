package com.sysafen.ezteditor.feature.smartactions;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.jvm.functions.Function1;

/**
 * Kind picks both the handler and the types expected in first and second. For example, kind 2
 * needs a DocumentChatBottomSheet and a String prompt.
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int kind;

    public final Object first;

    public final Object second;

    public ViewClickDispatcher(int ordinal, Object link, Object inner) {
        this.kind = ordinal;
        this.first = link;
        this.second = inner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: { // dismissAndInvoke
                // AiPremiumPrompt's premium button: the prompt closes, then the callback runs.
                ((BottomSheetDialog) first).dismiss();
                ((AiPremiumCallback) second).invoke();
            } break;
            case 1: { // invokeRetry
                // A failed answer's retry action asks the question again.
                ((Function1) first).invoke(((DocumentChatMessage) second).getRetryQuestion());
            } break;
            case 2: { // onSuggestionClick
                DocumentChatBottomSheet sheet = (DocumentChatBottomSheet) first;
                String prompt = (String) second;
                DocumentChatBottomSheet.onSuggestionClick(sheet, prompt, view);
            } break;
            case 3: { // dismissHint
                SmartActionsHintView hint = (SmartActionsHintView) first;
                // The card's dismiss button: the host is told, then the button hides itself.
                if (hint.getOnDismiss() != null) hint.getOnDismiss().invoke();
                ((ImageView) second).setVisibility(android.view.View.GONE);
            } break;
            // Every kind other than 0 to 3 ends here and needs a navigation bar and a nav item. A
            // wrong kind therefore fails with ClassCastException rather than being ignored.
            default: { // onNavItemClick
                SmartEditorNavigationBar bar = (SmartEditorNavigationBar) first;
                SmartNavItem descriptor = (SmartNavItem) second;
                // The bar's item click: the item is selected, then the host is told.
                bar.select(descriptor);
                if (bar.getOnItemSelected() != null) bar.getOnItemSelected().invoke(descriptor);
            }
        }
    }
}
