/*
 * Editor-action listener shared by two screens and picked by kind: kind 0 treats the target as a
 * PasswordDialog and every other kind as a PDFAddTextActivity. In both cases only IME_ACTION_DONE
 * does anything. The password case submits the typed password, and the add-text case finishes the
 * activity with the typed text as its result.
 */
package chrome;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briteto.PDFAddTextActivity;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int kind;
    /**
     * Must be of the type its kind expects, or the cast in onEditorAction throws
     * ClassCastException.
     */
    public final Object target;

    public EditorActionHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        int kind = this.kind;
        boolean handled = false;
        Object target = this.target;
        switch (kind) {
            case 0:
                PasswordDialog passwordDialog = (PasswordDialog) target;
                // Other actions return false, so the editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    passwordDialog.submitPassword();
                    handled = true;
                } else {
                    passwordDialog.getClass();
                }
                return handled;
            default:
                PDFAddTextActivity pDFAddTextActivity = (PDFAddTextActivity) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = ((EditText) pDFAddTextActivity.getBinding().editText).getText().toString();
                    // Empty text keeps the activity open. Otherwise the text is returned under
                    // result_text with RESULT_OK.
                    if (text.length() > 0) {
                        // The launching intent is reused as the result data, so any extras it
                        // already carried go back to the caller along with result_text.
                        Intent intent = pDFAddTextActivity.getIntent();
                        intent.putExtra("result_text", text);
                        pDFAddTextActivity.setResult(Activity.RESULT_OK, intent);
                        pDFAddTextActivity.finish();
                        return true;
                    }
                }
                // Reached for any action other than Done, and for empty text; both return false.
                return handled;
        }
    }
}
