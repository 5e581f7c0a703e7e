/*
 * Binds a SheetsFragment, a tab index and a String to an Action. Kind 0 calls tabRenamePrompt, and
 * any other kind calls tabDeleteConfirm, each with the same index and text.
 */
package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

public final class SheetTabPromptAction implements Action {
    public final int index;

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetsFragment fragment;
    public final String text;

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                SheetsFragment.tabRenamePrompt(this.fragment, this.index, this.text);
                return kotlin.Unit.INSTANCE;
            default:
                SheetsFragment.tabDeleteConfirm(this.fragment, this.index, this.text);
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * The constructor takes (fragment, text, index, kind), while both handlers take (fragment,
     * index, text).
     */
    public SheetTabPromptAction(SheetsFragment fragment, String text, int index, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
        this.index = index;
    }
}
