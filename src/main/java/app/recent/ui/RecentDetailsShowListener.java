/*
 * On each show of the dialog, restyles its window only when that window exists and the host
 * fragment is still attached: it clears the window background, widens the window to the screen
 * width at content height, and tints the navigation bar from the host's context.
 */
package app.recent.ui;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

import com.synedor.documentreader.wordoffice.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The recent list's form of DetailsShowListener: full width, transparent window, navigation bar
 * in the home surface colour.
 */
public final class RecentDetailsShowListener implements DialogInterface.OnShowListener {
    public final BottomSheetDialog dialog;
    public final RecentFilesFragment host;
    public final int kind;

    public RecentDetailsShowListener(BottomSheetDialog dialog, RecentFilesFragment host, int kind) {
        this.dialog = dialog;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        // The isAdded check comes before requireContext below, which throws IllegalStateException
        // for a detached fragment; either failed condition leaves the window untouched.
        if (window == null || !host.isAdded()) return;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setNavigationBarColor(host.requireContext().getColor(R.color.home_surface));
    }
}
