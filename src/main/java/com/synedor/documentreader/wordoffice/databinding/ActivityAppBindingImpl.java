/*
 * Concrete binding for activity_app. A static table maps 49 view ids to slot numbers 1 to 49. The
 * public constructor has mapBindings walk the root view into a 50-slot array, with slot 0 holding
 * the root LinearLayout, and the private constructor casts each slot to the field type the base
 * class expects. No variables or observable fields exist here, so the dirty-flag methods only
 * track whether a first binding pass has run, and executeBindings changes no view.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.synedor.documentreader.wordoffice.R;

public class ActivityAppBindingImpl extends ActivityAppBinding  {

    /**
     * Null because the layout pulls in no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put pairs a view id with its slot in the bindings array, and these numbers must
        // match the indices read in the private constructor: R.id.banner goes to slot 49, which
        // becomes the first view argument, banner.
        sViewsWithIds = new SparseIntArray();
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
        sViewsWithIds.put(R.id.rll_main, 21);
        sViewsWithIds.put(R.id.lnl_main, 22);
        sViewsWithIds.put(R.id.rll_search_result, 23);
        sViewsWithIds.put(R.id.rll_brightness, 24);
        sViewsWithIds.put(R.id.fl_boxed_vertical, 25);
        sViewsWithIds.put(R.id.boxed_vertical, 26);
        sViewsWithIds.put(R.id.img, 27);
        sViewsWithIds.put(R.id.bnt_swipe_mode, 28);
        sViewsWithIds.put(R.id.rdt_search, 29);
        sViewsWithIds.put(R.id.bnt_next, 30);
        sViewsWithIds.put(R.id.bnt_pre, 31);
        sViewsWithIds.put(R.id.rll_preview, 32);
        sViewsWithIds.put(R.id.divider2, 33);
        sViewsWithIds.put(R.id.lnl_tool, 34);
        sViewsWithIds.put(R.id.btnModeOfText, 35);
        sViewsWithIds.put(R.id.img_text_mode, 36);
        sViewsWithIds.put(R.id.tv_text_mode, 37);
        sViewsWithIds.put(R.id.btnGoToPage, 38);
        sViewsWithIds.put(R.id.img_jump, 39);
        sViewsWithIds.put(R.id.tv_jump, 40);
        sViewsWithIds.put(R.id.btnExportPDF, 41);
        sViewsWithIds.put(R.id.img_export_pdf, 42);
        sViewsWithIds.put(R.id.tv_auto_scroll, 43);
        sViewsWithIds.put(R.id.lnl_share, 44);
        sViewsWithIds.put(R.id.img_share, 45);
        sViewsWithIds.put(R.id.tv_share, 46);
        sViewsWithIds.put(R.id.banner_root, 47);
        sViewsWithIds.put(R.id.view_d, 48);
        sViewsWithIds.put(R.id.banner, 49);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * 50 slots: slot 0 for the root plus slots 1 to 49 from sViewsWithIds.
     */
    public ActivityAppBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 50, sIncludes, sViewsWithIds));
    }
    private ActivityAppBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 local field count registers no observable objects, matching onFieldChange
        // returning false. Arguments are read by slot, not in table order; bntNext comes from slot
        // 30 and mainAppbar from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[49]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.Button) bindings[30]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[28]
            , (com.synedor.documentreader.wordoffice.BoxedVertical) bindings[26]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.ImageButton) bindings[15]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[33]
            , (androidx.cardview.widget.CardView) bindings[25]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[45]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[3]
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (android.widget.EditText) bindings[29]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.EditText) bindings[14]
            , (android.widget.RelativeLayout) bindings[20]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[37]
            , (android.view.View) bindings[48]
            );
        // Slot 0 is the layout's root, kept privately since the base class exposes no field for
        // it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag; setRootTag then stores this binding on root so a later bind on
        // the same view can return it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
