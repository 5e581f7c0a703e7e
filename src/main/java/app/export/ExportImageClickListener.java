/*
 * Handles every click in the export-images dialog, with the action code chosen at construction
 * deciding what the click does. Codes 0 to 6 change the page mode, image format or quality, and
 * any higher code runs the export. The export turns the page mode into zero-based page indexes and
 * closes the sheet. It then parks the options on the document activity while the system folder
 * picker is open, and returns the reader to view mode.
 */
package app.export;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dispatch.PdfController;
import app.dispatch.ReaderAction;
import app.pdf.render.ViewerActionHandler;
import chrome.BottomSheetPanel;
import ui.AnimationListener;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;
import com.sysafen.ezteditor.core.common.ExternalOpenAdsBridge;

public final class ExportImageClickListener implements View.OnClickListener {
    /**
     * Set per button by the dialog: 0 all, 1 current, 2 range, 3 JPEG, 4 PNG, 5 standard, 6 high,
     * 7 export.
     */
    public final int action;
    public final ExportImagesDialog dialog;

    public ExportImageClickListener(ExportImagesDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // setPageMode also shows or hides the range inputs and restyles the buttons, so no
                // separate refresh is needed here.
                this.dialog.setPageMode(1);
                break;
            case 1:
                this.dialog.setPageMode(2);
                break;
            case 2:
                this.dialog.setPageMode(3);
                break;
            case 3:
                // Format and quality are plain fields, so the buttons must be restyled after each
                // change.
                this.dialog.imageFormat = 1;
                this.dialog.refreshSelections();
                break;
            case 4:
                this.dialog.imageFormat = 2;
                this.dialog.refreshSelections();
                break;
            case 5:
                this.dialog.highQuality = false;
                this.dialog.refreshSelections();
                break;
            case 6:
                this.dialog.highQuality = true;
                this.dialog.refreshSelections();
                break;
            default:
                final TextView errorText = this.dialog.errorText;
                final int pageCount = this.dialog.pageCount;
                final int pageMode = this.dialog.pageMode;
                final int[] pages;

                if (pageMode == 2) {
                    pages = new int[]{this.dialog.currentPage};
                } else if (pageMode == 1) {
                    // pageCount is at least 1 because the dialog clamps it, so this array holds 0
                    // to pageCount-1.
                    pages = new int[pageCount];

                    for (int i = 0; i < pageCount; ++i) {
                        pages[i] = i;
                    }
                } else {
                    final EditText fromInput = this.dialog.fromInput;
                    Integer fromPage = null;

                    try {
                        // Blank or non-numeric text makes Integer.valueOf throw, which leaves
                        // fromPage null so the check below fails.
                        fromPage = Integer.valueOf(fromInput.getText() == null ? "" : fromInput.getText().toString().trim());
                    } catch (NumberFormatException ignored) {
                    }

                    final EditText toInput = this.dialog.toInput;
                    Integer toPage = null;

                    try {
                        toPage = Integer.valueOf(toInput.getText() != null ? toInput.getText().toString().trim() : "");
                    } catch (NumberFormatException ignored) {
                    }

                    // Input is one-based and inclusive: with pageCount 10, 3 to 5 passes, while 0
                    // to 5, 6 to 3 or 3 to 11 show the error with the page count and stop the
                    // export.
                    if (fromPage == null || toPage == null || fromPage < 1 || toPage < fromPage || toPage > pageCount) {
                        errorText.setText(this.dialog.getContext().getString(R.string.chrome_more_export_images_range_error, Integer.valueOf(pageCount)));
                        errorText.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Page indexes are zero-based, user input is one-based
                    final int count = toPage - fromPage + 1;
                    pages = new int[count];

                    for (int i = 0; i < count; ++i) {
                        // From 3 to 5 gives count 3 and pages {2, 3, 4}.
                        pages[i] = fromPage - 1 + i;
                    }
                }

                final kotlinx.coroutines.tasks.a_2 callback = this.dialog.callback;

                if (callback != null) {
                    final AnimationListener exportOptions = new AnimationListener(pages, this.dialog.imageFormat, this.dialog.highQuality);
                    final ExportImagesController controller = (ExportImagesController) callback.b;

                    final BottomSheetPanel sheetHost = controller.host;
                    if (sheetHost != null) {
                        // Reason 2 is the same reason the controller uses when it leaves the mode.
                        sheetHost.dismiss(2);
                    }

                    final PdfController pdfController = controller.callback;
                    if (pdfController != null) {
                        final ViewerActionHandler actionHandler = pdfController.actionHandler;

                        ViewerActionHandler.logAction("pdf_export", "export_images");

                        final DocumentActivity activity = actionHandler.activity;
                        if (activity.document != null) {
                            // Kept on the activity because this handler returns before a folder is
                            // chosen.
                            activity.pendingImageExportOptions = exportOptions;

                            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                            intent.addFlags(195);

                            try {
                                ExternalOpenAdsBridge.pendingOpenAds();
                                activity.startActivityForResult(intent, 11);
                            } catch (RuntimeException e) {
                                // If the picker cannot start, the parked options are dropped and
                                // the error shows in a long toast.
                                activity.pendingImageExportOptions = null;
                                Toast.makeText(activity, activity.getString(R.string.chrome_more_export_images_failed, activity.errorText(e)), 1).show();
                            }
                        }

                        // Runs whether or not a document is open.
                        pdfController.modes.switchMode(ReaderAction.VIEW);
                    }
                }
                break;
        }
    }
}
