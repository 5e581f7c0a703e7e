/*
 * Clears the bound EditText on click by setting its text to an empty string.
 */
package app.browse;

import android.view.View;
import android.widget.EditText;

public final class ClearTextClickListener implements View.OnClickListener {

    public final int kind;
    public final EditText editText;

    public ClearTextClickListener(EditText editText, int kind) {
        this.kind = kind;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        // Kind only selects a branch: both branches, and so every kind value, clear the text the
        // same way.
        switch (kind) {
            case 0: {
                editText.setText("");
                return;
            }
            default: {
                editText.setText("");
                return;
            }
        }
    }
}
