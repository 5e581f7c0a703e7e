/*
 * Styles a bottom sheet dialog when it shows, in one of two ways. For kinds 0 and 1 it makes the
 * sheet's background transparent and sets the navigation bar colour from the fragment's context.
 * For other kinds it sizes the sheet to 65% of the available height and opens it fully expanded,
 * but only when the translate fragment reports that its AI UI can be updated.
 */
package app.recent.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import app.pdf.render.PdfTranslateBottomSheetFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Styles a bottom sheet dialog when it shows. Kinds 0 and 1 take the fragment that opened it. Any
 * other kind, including 2 from the second constructor, expects a PdfTranslateBottomSheetFragment,
 * or the cast throws ClassCastException.
 */
public final class SheetShowListener implements DialogInterface.OnShowListener {

    public final int kind;

    public SheetShowListener(BottomSheetDialog dialog, Fragment baseBottomSheetFragment, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.fragment = baseBottomSheetFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        if (kind != 0 && kind != 1) {
            BottomSheetDialog appDialog = dialog;
            PdfTranslateBottomSheetFragment pdfTranslateBottomSheetFragment = (PdfTranslateBottomSheetFragment) fragment;
            ArrayList arrayList = PdfTranslateBottomSheetFragment.languageOptions;
            // When getCanUpdateAiUi returns false, the sheet keeps whatever layout the dialog gave
            // it.
            if (pdfTranslateBottomSheetFragment.getCanUpdateAiUi()) {
                FrameLayout frameLayout = (FrameLayout) appDialog.findViewById(R.id.design_bottom_sheet);
                if (frameLayout != null) {
                    // The sheet takes 65% of its parent's height, or of the screen while the parent has none yet
                    ViewParent parent = frameLayout.getParent();
                    View view = parent instanceof View ? (View) parent : null;
                    int height = view != null ? view.getHeight() : 0;
                    Integer num = height > 0 ? Integer.valueOf(height) : null;
                    // For example, a parent 2000 px tall gives 1300 px; with no parent height yet
                    // on a 2400 px screen, the sheet gets 1560 px.
                    int intValue = (int) ((num != null ? num.intValue() : pdfTranslateBottomSheetFragment.getResources().getDisplayMetrics().heightPixels) * 0.65f);
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    layoutParams.height = intValue;
                    frameLayout.setLayoutParams(layoutParams);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);
                    // The peek height equals the sheet height and the collapsed state is skipped,
                    // so the sheet opens at its full height, and dragging it down hides it instead
                    // of collapsing it.
                    behavior.setFitToContents(true);
                    behavior.setSkipCollapsed(true);
                    behavior.setHideable(true);
                    behavior.setPeekHeight(intValue);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // The new height and behaviour settings apply once layout runs again.
                    frameLayout.requestLayout();
                    return;
                }
                return;
            }
            return;
        }
        // Kinds 0 and 1 share this path, and it works with any Fragment.
        Fragment sheetFragment = fragment;
        View sheetView = dialog.findViewById(R.id.design_bottom_sheet);
        if (sheetView != null) {
            sheetView.setBackgroundColor(0);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the sheet shows.
            window.setNavigationBarColor(sheetFragment.requireContext().getColor(R.color.home_surface));
        }
    }

    /**
     * This constructor always sets kind 2, which sends the listener down the sizing path.
     */
    public SheetShowListener(PdfTranslateBottomSheetFragment fragment, BottomSheetDialog dialog) {
        this.kind = 2;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final BottomSheetDialog dialog;
    /**
     * Declared as Fragment so both paths can hold it; only the sizing path casts it to the
     * translate fragment.
     */
    public final Fragment fragment;
}
