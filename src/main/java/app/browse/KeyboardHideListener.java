/*
 * Editor action listener that, on a search or done action, asks the input method service to hide
 * the soft keyboard for the bound EditText's window and consumes the action. Kind selects where
 * the service comes from: the collage activity itself, or the activity the convert dialog is
 * attached to.
 */
package app.browse;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.CollagePDFActivity;

import imagetopdf.ConvertOptionsDialog;

/** Hides the soft keyboard on the search or done action; kind 0 is the collage screen, else the convert dialog. */
public final class KeyboardHideListener implements TextView.OnEditorActionListener {

    public final int kind;
    /**
     * Its real type must match the kind, a CollagePDFActivity for 0 and a ConvertOptionsDialog
     * otherwise, or the cast throws ClassCastException.
     */
    public final Object target;
    public final EditText editText;

    public KeyboardHideListener(Object target, EditText editText, int kind) {
        this.kind = kind;
        this.target = target;
        this.editText = editText;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed;
        // The window token comes from the bound EditText, not from the view the action arrived on.
        View view = editText;
        switch (kind) {
            case 0: {
                Context context = (CollagePDFActivity) target;
                consumed = true;
                // Only IME_ACTION_SEARCH and IME_ACTION_DONE are consumed; returning false
                // for other actions leaves them to default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                    consumed = false;
                } else {
                    try {
                        // Any failure while getting the service or hiding is caught and printed,
                        // and the action still counts as consumed.
                        Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        ((InputMethodManager) service).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return consumed;
            }
            default: {
                ConvertOptionsDialog fragment = (ConvertOptionsDialog) target;
                consumed = true;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) {
                    consumed = false;
                } else {
                    try {
                        // requireActivity throws IllegalStateException when the dialog is not
                        // attached; the catch below absorbs it, so the keyboard simply stays up.
                        Object service = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        ((InputMethodManager) service).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return consumed;
            }
        }
    }
}
