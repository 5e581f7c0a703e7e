/*
 * Concrete binding for activity_pdf_view_editor. A static table gives each id-bearing view a slot
 * from 1 to 40. mapBindings walks the view tree once and fills a 41-entry array with the root at
 * slot 0, and the private constructor casts those slots into the parent's typed fields. There are
 * no variables or observable fields, so the rebind machinery tracks a single dirty bit, and
 * executeBindings clears it without touching any view.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synedor.documentreader.wordoffice.R;

public class ActivityPdfViewEditorBindingImpl extends ActivityPdfViewEditorBinding  {

    /**
     * Null because the include is handled through the id table instead: toolbar_tools takes slot 1
     * and is wrapped in the constructor.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are array slots. Slot order does not follow the parent
        // constructor's parameter order, which is why the constructor below indexes out of
        // sequence; for example, banner comes from slot 40.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_tools, 1);
        sViewsWithIds.put(R.id.header, 2);
        sViewsWithIds.put(R.id.switcher, 3);
        sViewsWithIds.put(R.id.img_icon_back, 4);
        sViewsWithIds.put(R.id.img_icon_more, 5);
        sViewsWithIds.put(R.id.img_share, 6);
        sViewsWithIds.put(R.id.img_search, 7);
        sViewsWithIds.put(R.id.img_dark_mode, 8);
        sViewsWithIds.put(R.id.img_reflow, 9);
        sViewsWithIds.put(R.id.img_convert_docx, 10);
        sViewsWithIds.put(R.id.img_close_edit, 11);
        sViewsWithIds.put(R.id.tv_page_count, 12);
        sViewsWithIds.put(R.id.tv_save_edit, 13);
        sViewsWithIds.put(R.id.cancelSearch, 14);
        sViewsWithIds.put(R.id.searchText, 15);
        sViewsWithIds.put(R.id.searchBack, 16);
        sViewsWithIds.put(R.id.searchForward, 17);
        sViewsWithIds.put(R.id.img_close_annot, 18);
        sViewsWithIds.put(R.id.img_accept_annot, 19);
        sViewsWithIds.put(R.id.img_close_draw, 20);
        sViewsWithIds.put(R.id.img_undo, 21);
        sViewsWithIds.put(R.id.img_redo, 22);
        sViewsWithIds.put(R.id.img_accept_draw, 23);
        sViewsWithIds.put(R.id.img_close_delete, 24);
        sViewsWithIds.put(R.id.img_accept_delete, 25);
        sViewsWithIds.put(R.id.img_close_reflow, 26);
        sViewsWithIds.put(R.id.progressBar, 27);
        sViewsWithIds.put(R.id.border, 28);
        sViewsWithIds.put(R.id.csl_main, 29);
        sViewsWithIds.put(R.id.mu_pdf_mupdfreaderview, 30);
        sViewsWithIds.put(R.id.movableView, 31);
        sViewsWithIds.put(R.id.rl_reflow, 32);
        sViewsWithIds.put(R.id.reflow_rcv, 33);
        sViewsWithIds.put(R.id.fab_edit, 34);
        sViewsWithIds.put(R.id.rll_preview, 35);
        sViewsWithIds.put(R.id.divider2, 36);
        sViewsWithIds.put(R.id.rcv_preview, 37);
        sViewsWithIds.put(R.id.saving_view, 38);
        sViewsWithIds.put(R.id.f_banner, 39);
        sViewsWithIds.put(R.id.banner, 40);
    }
    /**
     * Root view from slot 0. It has no public field in the parent class.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityPdfViewEditorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is one more than the highest slot, 40, leaving index 0 for the root. Adding an id to
        // the table means raising this size to match.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ActivityPdfViewEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count, consistent with onFieldChange never reporting a change.
        // Each cast must match the view class in the layout, or construction throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[40]
            , (android.view.View) bindings[28]
            , (android.widget.ImageButton) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[29]
            , (android.view.View) bindings[36]
            , (android.widget.FrameLayout) bindings[39]
            , (androidx.cardview.widget.CardView) bindings[34]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[25]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[21]
            , (com.briteto.widgets.CustomVerticalMovableView) bindings[31]
            , (com.artifex.mupdfdemo.MuPDFReaderView) bindings[30]
            , (android.widget.ProgressBar) bindings[27]
            , (androidx.recyclerview.widget.RecyclerView) bindings[37]
            , (androidx.recyclerview.widget.RecyclerView) bindings[33]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[35]
            , (android.widget.RelativeLayout) bindings[38]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.EditText) bindings[15]
            , (android.widget.ViewAnimator) bindings[3]
            , bindings[1] != null ? com.synedor.documentreader.wordoffice.databinding.PdfToolsBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag. setRootTag then tags the root with this binding so
        // DataBindingUtil.getBinding can find the instance from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs before the first
        // frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0, the single flag this class uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock that invalidateAll and executeBindings use to write
        // them. A freshly built instance counts as pending because the field starts with every bit
        // set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no variable fields here, nothing is stored, and true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since no observable fields are registered, so no field change ever
        // triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the flags, because there are no expressions to evaluate and no views to
            // update.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set, so a binding counts as pending from construction, even before
     * invalidateAll narrows the flags to one bit.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
