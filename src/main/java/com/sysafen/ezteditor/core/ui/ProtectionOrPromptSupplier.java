/*
 * Defers one dialog step as an Action: mode 0 casts owner to DocumentProtectionDialog and confirms
 * password removal, and any other mode casts owner to BottomSheetDialog and closes the
 * unsaved-changes prompt, returning Unit in both cases.
 */
package com.sysafen.ezteditor.core.ui;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import functions.Action;

public final class ProtectionOrPromptSupplier implements Action {

    public final Object owner;
    // 0 for a DocumentProtectionDialog owner, anything else for an AppDialog
    public final int mode;

    public ProtectionOrPromptSupplier(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: DocumentProtectionDialog.confirmRemovePassword((DocumentProtectionDialog) owner);
                return kotlin.Unit.INSTANCE;
            // In this branch owner must be a BottomSheetDialog, the type the cast requires.
            default: UnsavedChangesPrompt.closePrompt((BottomSheetDialog) owner);
                return kotlin.Unit.INSTANCE;
        }
    }
}
