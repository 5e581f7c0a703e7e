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
        // As SheetDialogs.prompt's own listener: Done dismisses and submits the text like OK and is
        // consumed; any other action is left to the default handling.
        if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
            this.dialog.dismiss();
            this.transform.invoke(this.editText.getText().toString());
            return true;
        }
        return false;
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
