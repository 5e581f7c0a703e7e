/*
 * Concrete binding for the PDF viewer layout: it finds every view that has an ID in one walk of
 * the tree and hands the views to the abstract parent's constructor. sViewsWithIds maps each view
 * ID to a slot. mapBindings fills a 48-slot array in which slot 0 is the root LinearLayout and
 * slots 1 to 47 are the views listed in the static block. setVariable, onFieldChange and
 * executeBindings do nothing beyond returning a fixed result or clearing flags. The only changing
 * state is mDirtyFlags, which is read and written under synchronized(this).
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.synedor.documentreader.wordoffice.BoxedVertical;
import com.synedor.documentreader.wordoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;

public class ActivityPdfViewerBindingImpl extends ActivityPdfViewerBinding  {

    /**
     * Null because this layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The key is a view resource ID and the value is that view's index in the bindings array
     * passed to the private constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Indices run from 1 to 47. Index 0 has no entry here because it holds the root view. The
        // size 48 passed to mapBindings must stay one more than the highest index, or banner at 47
        // would fall outside the array.
        sViewsWithIds.put(R.id.main_appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.lnl_toolbar, 3);
        sViewsWithIds.put(R.id.img_icon_back, 4);
        sViewsWithIds.put(R.id.toolbar_title_edit, 5);
        sViewsWithIds.put(R.id.img_rotate, 6);
        sViewsWithIds.put(R.id.img_print, 7);
        sViewsWithIds.put(R.id.img_bookmark, 8);
        sViewsWithIds.put(R.id.img_search, 9);
        sViewsWithIds.put(R.id.img_dark_mode, 10);
        sViewsWithIds.put(R.id.img_menu, 11);
        sViewsWithIds.put(R.id.rll_search, 12);
        sViewsWithIds.put(R.id.img_back_search, 13);
        sViewsWithIds.put(R.id.searchText, 14);
        sViewsWithIds.put(R.id.cancelSearch, 15);
        sViewsWithIds.put(R.id.lnl_next_pre, 16);
        sViewsWithIds.put(R.id.searchBack, 17);
        sViewsWithIds.put(R.id.searchForward, 18);
        sViewsWithIds.put(R.id.divider, 19);
        sViewsWithIds.put(R.id.swiperefresh, 20);
        sViewsWithIds.put(R.id.pdfView, 21);
        sViewsWithIds.put(R.id.tv_count_page, 22);
        sViewsWithIds.put(R.id.rll_tool_left, 23);
        sViewsWithIds.put(R.id.rll_brightness, 24);
        sViewsWithIds.put(R.id.fl_boxed_vertical, 25);
        sViewsWithIds.put(R.id.boxed_vertical, 26);
        sViewsWithIds.put(R.id.progressBar, 27);
        sViewsWithIds.put(R.id.rll_preview, 28);
        sViewsWithIds.put(R.id.divider2, 29);
        sViewsWithIds.put(R.id.lnl_bottom_tool, 30);
        sViewsWithIds.put(R.id.lnl_tool, 31);
        sViewsWithIds.put(R.id.moreButton, 32);
        sViewsWithIds.put(R.id.img_jump, 33);
        sViewsWithIds.put(R.id.tv_jump, 34);
        sViewsWithIds.put(R.id.btnExportPDF, 35);
        sViewsWithIds.put(R.id.img_export_docx, 36);
        sViewsWithIds.put(R.id.tv_export_docx, 37);
        sViewsWithIds.put(R.id.btnModeOfText, 38);
        sViewsWithIds.put(R.id.img_text_mode, 39);
        sViewsWithIds.put(R.id.tv_text_mode, 40);
        sViewsWithIds.put(R.id.lnl_share, 41);
        sViewsWithIds.put(R.id.img_share, 42);
        sViewsWithIds.put(R.id.tv_share, 43);
        sViewsWithIds.put(R.id.btn_select_convert, 44);
        sViewsWithIds.put(R.id.banner_root, 45);
        sViewsWithIds.put(R.id.view_d, 46);
        sViewsWithIds.put(R.id.banner, 47);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    /**
     * Walks the root once and collects all 48 slots before the private constructor casts them.
     */
    public ActivityPdfViewerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to the type the parent expects. For example, bindings[47] is banner
     * because R.id.banner maps to 47, and it becomes the first view argument. If a view's type in
     * the layout changes, the matching cast throws ClassCastException.
     */
    private ActivityPdfViewerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: the binding watches no observable objects.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[47]
            , (LinearLayout) bindings[45]
            , (BoxedVertical) bindings[26]
            , (LinearLayout) bindings[35]
            , (LinearLayout) bindings[38]
            , (Button) bindings[44]
            , (ImageButton) bindings[15]
            , (View) bindings[19]
            , (View) bindings[29]
            , (CardView) bindings[25]
            , (ImageView) bindings[13]
            , (ImageView) bindings[8]
            , (ImageView) bindings[10]
            , (ImageView) bindings[36]
            , (ImageView) bindings[4]
            , (ImageView) bindings[33]
            , (ImageView) bindings[11]
            , (ImageView) bindings[7]
            , (ImageView) bindings[6]
            , (ImageView) bindings[9]
            , (ImageView) bindings[42]
            , (ImageView) bindings[39]
            , (LinearLayout) bindings[30]
            , (LinearLayout) bindings[16]
            , (LinearLayout) bindings[41]
            , (LinearLayout) bindings[31]
            , (LinearLayout) bindings[3]
            , (AppBarLayout) bindings[1]
            , (LinearLayout) bindings[32]
            , (PDFView) bindings[21]
            , (ProgressBar) bindings[27]
            , (RelativeLayout) bindings[24]
            , (RelativeLayout) bindings[28]
            , (RelativeLayout) bindings[12]
            , (RelativeLayout) bindings[23]
            , (ImageView) bindings[17]
            , (ImageView) bindings[18]
            , (EditText) bindings[14]
            , (RelativeLayout) bindings[20]
            , (Toolbar) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[22]
            , (TextView) bindings[37]
            , (TextView) bindings[34]
            , (TextView) bindings[43]
            , (TextView) bindings[40]
            , (View) bindings[46]
            );
        // Slot 0 is the layout root, which has no ID entry in sViewsWithIds.
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag that data binding used to mark this view while mapping, now that the
        // reference is stored.
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // Replaces the initial all-ones value of mDirtyFlags with just bit 0 and schedules a
        // rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this binding defines.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock so scheduling does not happen while the monitor is held.
        requestRebind();
    }

    /**
     * Returns true from invalidateAll until executeBindings clears the flags. The lock makes the
     * read consistent with those writes.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variableId and any value, stores nothing, and always returns true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases, so no field change ever asks for a rebind and the result is
        // always false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags. No view is written, because the binding has no expressions to
        // evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
        flag mapping end*/
}
