/*
 * When the bottom sheet shows, this makes the sheet container's background transparent and colours
 * the window's navigation bar with the home surface colour from the host fragment's context. Both
 * branches on kind do the same thing, so the value of kind does not change the outcome.
 */
package app.recent.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.synedor.documentreader.wordoffice.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OptionsSheetShowListener implements DialogInterface.OnShowListener {

    public final int kind;

    public OptionsSheetShowListener(BottomSheetDialog dialog, FileListFragment host, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (kind != 0) {
            View sheetView = dialog.findViewById(R.id.design_bottom_sheet);
            if (sheetView != null) {
                // Zero is a fully transparent colour int.
                sheetView.setBackgroundColor(0);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // requireContext throws IllegalStateException if the host fragment is no longer
                // attached when the sheet shows.
                window.setNavigationBarColor(host.requireContext().getColor(R.color.home_surface));
                return;
            }
            return;
        }
        View sheetView = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheetView != null) {
            sheetView.setBackgroundColor(0);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setNavigationBarColor(host.requireContext().getColor(R.color.home_surface));
        }
    }

    public final BottomSheetDialog dialog;
    public final FileListFragment host;
}
