package app.recent.ui;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import com.synedor.documentreader.wordoffice.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lays out the file details dialog of a home tab when it shows: full width, a transparent window
 * so the card's own shape shows, and the navigation bar in the home surface colour.
 */
public final class DetailsShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final FileListFragment host;
    public final int kind;

    public DetailsShowListener(BottomSheetDialog dialog, FileListFragment host, int kind) {
        this.dialog = dialog;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        // A missing window or a detached tab leaves the dialog as it is.
        if (window == null || !host.isAdded()) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setNavigationBarColor(host.requireContext().getColor(R.color.home_surface));
    }
}
