package com.sysafen.ezteditor.feature.sheets;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.jvm.functions.Function1;

/**
 * Forwards every editor action unchanged to onPromptAction. Its boolean result tells TextView
 * whether the action was consumed.
 */
public final class SheetDialogEditorActionListener implements TextView.OnEditorActionListener {
    public final BottomSheetDialog dialog;
    public final EditText editText;
    public final Function1 transform;

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        return SheetDialogs.onPromptAction(this.dialog, this.transform, this.editText, textView, actionId, keyEvent);
    }

    /**
     * Parameter order here (editText, transform, dialog) differs from the order onPromptAction
     * receives them.
     */
    public SheetDialogEditorActionListener(EditText editText, Function1 transform, BottomSheetDialog dialog) {
        this.dialog = dialog;
        this.transform = transform;
        this.editText = editText;
    }
}
