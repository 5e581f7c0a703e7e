/*
 * Turns engine failures about a font family into a short message for the user.
 */
package app.editor;

import android.widget.Toast;

import com.synedor.documentreader.wordoffice.R;
import blocks.TextBlock;

public final class FontRejectionNotifier implements EditCallback {
    public final MenuActionHandler host;

    public FontRejectionNotifier(MenuActionHandler host) {
        this.host = host;
    }

    /** Shows a toast when a failed edit reports a rejected font family. */
    @Override
    public final void onFontRejected(String error, TextBlock block, boolean success) {
        // Detection is a plain substring match on the error text; successful edits and null errors
        // never show anything.
        if (!success && error != null
                && error.contains("family font")) {
            Toast.makeText(this.host.view.getContext(), R.string.chrome_text_family_rejected, Toast.LENGTH_SHORT).show();
        }
    }
}
