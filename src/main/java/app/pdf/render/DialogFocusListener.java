/*
 * When the dialog appears, focus goes to the given EditText, the cursor moves past its last
 * character, and the window is asked to keep the soft keyboard showing.
 */
package app.pdf.render;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public final class DialogFocusListener
implements DialogInterface.OnShowListener {
    public final EditText editText;

    public DialogFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Attach this listener only to an AlertDialog, because any other dialog type makes this
        // cast throw ClassCastException.
        AlertDialog alertDialog = (AlertDialog)dialogInterface;
        EditText editText = this.editText;
        editText.requestFocus();
        if (editText.getText() != null) {
            editText.setSelection(editText.getText().length());
        }
        Window window = alertDialog != null ? alertDialog.getWindow() : null;
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
