package toolbar;

import android.content.Intent;
import android.view.View;

import app.galderix.FontAssistDialog;
import app.galderix.FontPackDialog;
import chrome.SheetOverlay;

/**
 * Click listener for the buttons of the PDF editor's font dialogs; the kind says which:
 * <ul>
 * <li>5, FontPackDialog's "install from zip": closes the dialog and opens the document picker for
 * a font bundle. DocumentActivity takes the picked file under request code 9 and installs it.</li>
 * <li>6, FontAssistDialog's "continue": dismisses the sheet, whose dismiss callback resumes the
 * edit with the substitute font.</li>
 * <li>9, the close button of the image-to-PDF export options sheet: dismisses the sheet.</li>
 * </ul>
 */
public final class ToolbarClickListener implements View.OnClickListener {
    /** The request code under which DocumentActivity.onActivityResult installs a font bundle. */
    public static final int REQUEST_FONT_BUNDLE = 9;

    public final Object target;
    public final int kind;

    public ToolbarClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 5: {
                FontPackDialog dialog = (FontPackDialog) target;
                // The host dismisses the overlay the dialog is shown in.
                if (dialog.host != null) {
                    dialog.host.run();
                }
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("application/zip");
                dialog.activity.startActivityForResult(intent, REQUEST_FONT_BUNDLE);
                break;
            }
            case 9:
                ((androidx.fragment.app.DialogFragment) target).dismiss();
                break;
            default: {
                FontAssistDialog dialog = (FontAssistDialog) target;
                SheetOverlay sheet = dialog.sheet;
                // Reason 2 closes even a sheet that is not cancelable by an outside tap.
                if (sheet != null) {
                    sheet.dismiss(2);
                }
                break;
            }
        }
    }
}
