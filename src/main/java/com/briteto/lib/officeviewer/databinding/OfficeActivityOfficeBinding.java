/*
 * Collects the views of the office_activity_office layout, whose root is a RelativeLayout, into
 * one object of final fields. A caller gets an instance from inflate, which builds the view tree
 * from the layout and can add it to a parent, or from bind, which wraps a tree that already
 * exists. Both paths end in bind. bind looks up every child id in a fixed order and throws on the
 * first one it cannot find, so an instance only exists with all forty-two child fields set.
 * getRoot returns the root so the caller can attach or display the whole tree.
 */
package com.briteto.lib.officeviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteto.lib.officeviewer.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Instances never change after construction. Every field is final, there are no setters, and the
 * private constructor is reached only from bind, so the fields always refer to the views found
 * when bind ran.
 */
public final class OfficeActivityOfficeBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot. It is typed RelativeLayout because bind casts the
     * root it is given to that class.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Like every public field below, it is checked for null in bind before the constructor runs.
     * Callers can use it without a null check of their own.
     */
    @NonNull
    public final FrameLayout banner;

    /**
     * Each field's declared type must match the class of the view the layout creates for its id.
     * bind assigns the lookup result to a variable of this type, and a mismatch throws
     * ClassCastException there.
     */
    @NonNull
    public final Button bntNext;

    @NonNull
    public final Button bntPre;

    @NonNull
    public final Button bntSwipeMode;

    @NonNull
    public final LinearLayout btnGoToPage;

    @NonNull
    public final LinearLayout btnModeOfText;

    @NonNull
    public final ImageButton cancelSearch;

    /**
     * Uses the androidx CoordinatorLayout class, so the layout must create that class or a
     * subclass for the coordinator id.
     */
    @NonNull
    public final CoordinatorLayout coordinator;

    /**
     * divider and divider2 are typed as plain View, so any view class in the layout satisfies them
     * and no class-specific methods are available through these fields.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final View divider2;

    /**
     * The view created for each of these ids must be an AppCompatImageView or a subclass. A view
     * of any other class fails the cast in bind.
     */
    @NonNull
    public final AppCompatImageView img;

    @NonNull
    public final AppCompatImageView imgBackSearch;

    @NonNull
    public final AppCompatImageView imgBookmark;

    @NonNull
    public final AppCompatImageView imgDarkMode;

    @NonNull
    public final AppCompatImageView imgIconBack;

    @NonNull
    public final AppCompatImageView imgJump;

    @NonNull
    public final AppCompatImageView imgMenu;

    @NonNull
    public final AppCompatImageView imgPrint;

    @NonNull
    public final AppCompatImageView imgRotate;

    @NonNull
    public final AppCompatImageView imgSearch;

    @NonNull
    public final AppCompatImageView imgShare;

    @NonNull
    public final AppCompatImageView imgTextMode;

    @NonNull
    public final LinearLayout lnlMain;

    @NonNull
    public final LinearLayout lnlNextPre;

    @NonNull
    public final LinearLayout lnlShare;

    @NonNull
    public final LinearLayout lnlTool;

    @NonNull
    public final LinearLayout lnlToolbar;

    /**
     * The AppBarLayout class comes from the Material components library, not from the Android
     * framework.
     */
    @NonNull
    public final AppBarLayout mainAppbar;

    @NonNull
    public final RecyclerView rcvPreview;

    /**
     * rdtSearch and searchText are two separate EditText fields bound to different ids (rdt_search
     * and searchText). Code that reads or clears one does not touch the other.
     */
    @NonNull
    public final EditText rdtSearch;

    @NonNull
    public final RelativeLayout rllMain;

    @NonNull
    public final RelativeLayout rllPreview;

    @NonNull
    public final RelativeLayout rllSearch;

    @NonNull
    public final RelativeLayout rllSearchResult;

    @NonNull
    public final AppCompatImageView searchBack;

    @NonNull
    public final AppCompatImageView searchForward;

    @NonNull
    public final EditText searchText;

    /**
     * This is the androidx.appcompat Toolbar, not android.widget.Toolbar. A framework Toolbar in
     * the layout would fail the cast in bind.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView toolbarTitleEdit;

    @NonNull
    public final TextView tvJump;

    @NonNull
    public final TextView tvShare;

    @NonNull
    public final TextView tvTextMode;

    /**
     * Private, so bind is the only caller, and it calls only after every lookup has succeeded. The
     * parameter order must match the argument list in bind. Many parameters share a type, such as
     * the twelve AppCompatImageView ones, so swapping two would still compile but would store the
     * wrong view in each field.
     */
    private OfficeActivityOfficeBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout banner,
            @NonNull Button bntNext, @NonNull Button bntPre, @NonNull Button bntSwipeMode,
            @NonNull LinearLayout btnGoToPage, @NonNull LinearLayout btnModeOfText,
            @NonNull ImageButton cancelSearch, @NonNull CoordinatorLayout coordinator, @NonNull View divider,
            @NonNull View divider2, @NonNull AppCompatImageView img, @NonNull AppCompatImageView imgBackSearch,
            @NonNull AppCompatImageView imgBookmark, @NonNull AppCompatImageView imgDarkMode,
            @NonNull AppCompatImageView imgIconBack, @NonNull AppCompatImageView imgJump,
            @NonNull AppCompatImageView imgMenu, @NonNull AppCompatImageView imgPrint,
            @NonNull AppCompatImageView imgRotate, @NonNull AppCompatImageView imgSearch,
            @NonNull AppCompatImageView imgShare, @NonNull AppCompatImageView imgTextMode,
            @NonNull LinearLayout lnlMain, @NonNull LinearLayout lnlNextPre, @NonNull LinearLayout lnlShare,
            @NonNull LinearLayout lnlTool, @NonNull LinearLayout lnlToolbar, @NonNull AppBarLayout mainAppbar,
            @NonNull RecyclerView rcvPreview, @NonNull EditText rdtSearch, @NonNull RelativeLayout rllMain,
            @NonNull RelativeLayout rllPreview, @NonNull RelativeLayout rllSearch,
            @NonNull RelativeLayout rllSearchResult, @NonNull AppCompatImageView searchBack,
            @NonNull AppCompatImageView searchForward, @NonNull EditText searchText, @NonNull Toolbar toolbar,
            @NonNull TextView toolbarTitleEdit, @NonNull TextView tvJump, @NonNull TextView tvShare,
            @NonNull TextView tvTextMode) {
        this.rootView = rootView;
        this.banner = banner;
        this.bntNext = bntNext;
        this.bntPre = bntPre;
        this.bntSwipeMode = bntSwipeMode;
        this.btnGoToPage = btnGoToPage;
        this.btnModeOfText = btnModeOfText;
        this.cancelSearch = cancelSearch;
        this.coordinator = coordinator;
        this.divider = divider;
        this.divider2 = divider2;
        this.img = img;
        this.imgBackSearch = imgBackSearch;
        this.imgBookmark = imgBookmark;
        this.imgDarkMode = imgDarkMode;
        this.imgIconBack = imgIconBack;
        this.imgJump = imgJump;
        this.imgMenu = imgMenu;
        this.imgPrint = imgPrint;
        this.imgRotate = imgRotate;
        this.imgSearch = imgSearch;
        this.imgShare = imgShare;
        this.imgTextMode = imgTextMode;
        this.lnlMain = lnlMain;
        this.lnlNextPre = lnlNextPre;
        this.lnlShare = lnlShare;
        this.lnlTool = lnlTool;
        this.lnlToolbar = lnlToolbar;
        this.mainAppbar = mainAppbar;
        this.rcvPreview = rcvPreview;
        this.rdtSearch = rdtSearch;
        this.rllMain = rllMain;
        this.rllPreview = rllPreview;
        this.rllSearch = rllSearch;
        this.rllSearchResult = rllSearchResult;
        this.searchBack = searchBack;
        this.searchForward = searchForward;
        this.searchText = searchText;
        this.toolbar = toolbar;
        this.toolbarTitleEdit = toolbarTitleEdit;
        this.tvJump = tvJump;
        this.tvShare = tvShare;
        this.tvTextMode = tvTextMode;
    }

    /**
     * Returns the RelativeLayout that bind received. It is the same object every time and is never
     * null.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attach. The root view therefore gets no layout parameters from a
     * parent, and the caller decides where the tree goes.
     */
    @NonNull
    public static OfficeActivityOfficeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, when given, supplies layout parameters for the inflated root. It must be
     * non-null whenever attachToParent is true, because addView is then called on it.
     */
    @NonNull
    public static OfficeActivityOfficeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is always passed here, even when attaching. With true, the inflater would return
        // the parent instead of the layout root, and bind would then search and cast the wrong
        // view.
        View root = inflater.inflate(R.layout.office_activity_office, parent, false);
        if (attachToParent) {
            // Attaching happens here, after inflation, so the parent gains the child before bind
            // runs. If bind then throws, the partly valid tree stays in the parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a view tree built from this layout by any means. The root must be a RelativeLayout,
     * and every listed id must exist beneath it.
     */
    @NonNull
    public static OfficeActivityOfficeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step stores the id it is about to search for before searching. When a lookup
        // returns null, the break leaves the block with id still naming that view, and the code
        // after the block reports it. The return inside the block is the only way to skip that
        // throw.
        missingId: {
            // ViewBindings.findChildViewById searches the views below rootView. A null result
            // means the id is absent from this tree.
            id = R.id.banner;
            // The lookup is generic, and assigning its result to a FrameLayout variable checks the
            // class. A view of another class under this id throws ClassCastException here rather
            // than the missing-id error below.
            FrameLayout banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            // The steps run in a fixed order, so only the first missing id is reported. For
            // example, if both bnt_pre and tv_jump are absent, bnt_next is found, bnt_pre fails,
            // and the message names bnt_pre without ever looking for tv_jump.
            id = R.id.bnt_next;
            Button bntNext = ViewBindings.findChildViewById(rootView, id);
            if (bntNext == null) {
                break missingId;
            }

            id = R.id.bnt_pre;
            Button bntPre = ViewBindings.findChildViewById(rootView, id);
            if (bntPre == null) {
                break missingId;
            }

            id = R.id.bnt_swipe_mode;
            Button bntSwipeMode = ViewBindings.findChildViewById(rootView, id);
            if (bntSwipeMode == null) {
                break missingId;
            }

            id = R.id.btnGoToPage;
            LinearLayout btnGoToPage = ViewBindings.findChildViewById(rootView, id);
            if (btnGoToPage == null) {
                break missingId;
            }

            id = R.id.btnModeOfText;
            LinearLayout btnModeOfText = ViewBindings.findChildViewById(rootView, id);
            if (btnModeOfText == null) {
                break missingId;
            }

            id = R.id.cancelSearch;
            ImageButton cancelSearch = ViewBindings.findChildViewById(rootView, id);
            if (cancelSearch == null) {
                break missingId;
            }

            id = R.id.coordinator;
            CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
            if (coordinator == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.divider2;
            View divider2 = ViewBindings.findChildViewById(rootView, id);
            if (divider2 == null) {
                break missingId;
            }

            id = R.id.img;
            AppCompatImageView img = ViewBindings.findChildViewById(rootView, id);
            if (img == null) {
                break missingId;
            }

            id = R.id.img_back_search;
            AppCompatImageView imgBackSearch = ViewBindings.findChildViewById(rootView, id);
            if (imgBackSearch == null) {
                break missingId;
            }

            id = R.id.img_bookmark;
            AppCompatImageView imgBookmark = ViewBindings.findChildViewById(rootView, id);
            if (imgBookmark == null) {
                break missingId;
            }

            id = R.id.img_dark_mode;
            AppCompatImageView imgDarkMode = ViewBindings.findChildViewById(rootView, id);
            if (imgDarkMode == null) {
                break missingId;
            }

            id = R.id.img_icon_back;
            AppCompatImageView imgIconBack = ViewBindings.findChildViewById(rootView, id);
            if (imgIconBack == null) {
                break missingId;
            }

            id = R.id.img_jump;
            AppCompatImageView imgJump = ViewBindings.findChildViewById(rootView, id);
            if (imgJump == null) {
                break missingId;
            }

            id = R.id.img_menu;
            AppCompatImageView imgMenu = ViewBindings.findChildViewById(rootView, id);
            if (imgMenu == null) {
                break missingId;
            }

            id = R.id.img_print;
            AppCompatImageView imgPrint = ViewBindings.findChildViewById(rootView, id);
            if (imgPrint == null) {
                break missingId;
            }

            id = R.id.img_rotate;
            AppCompatImageView imgRotate = ViewBindings.findChildViewById(rootView, id);
            if (imgRotate == null) {
                break missingId;
            }

            id = R.id.img_search;
            AppCompatImageView imgSearch = ViewBindings.findChildViewById(rootView, id);
            if (imgSearch == null) {
                break missingId;
            }

            id = R.id.img_share;
            AppCompatImageView imgShare = ViewBindings.findChildViewById(rootView, id);
            if (imgShare == null) {
                break missingId;
            }

            id = R.id.img_text_mode;
            AppCompatImageView imgTextMode = ViewBindings.findChildViewById(rootView, id);
            if (imgTextMode == null) {
                break missingId;
            }

            id = R.id.lnl_main;
            LinearLayout lnlMain = ViewBindings.findChildViewById(rootView, id);
            if (lnlMain == null) {
                break missingId;
            }

            id = R.id.lnl_next_pre;
            LinearLayout lnlNextPre = ViewBindings.findChildViewById(rootView, id);
            if (lnlNextPre == null) {
                break missingId;
            }

            id = R.id.lnl_share;
            LinearLayout lnlShare = ViewBindings.findChildViewById(rootView, id);
            if (lnlShare == null) {
                break missingId;
            }

            id = R.id.lnl_tool;
            LinearLayout lnlTool = ViewBindings.findChildViewById(rootView, id);
            if (lnlTool == null) {
                break missingId;
            }

            id = R.id.lnl_toolbar;
            LinearLayout lnlToolbar = ViewBindings.findChildViewById(rootView, id);
            if (lnlToolbar == null) {
                break missingId;
            }

            // The order of these checks has no effect on the result when every view is present. It
            // only decides which id the error names when several are absent.
            id = R.id.main_appbar;
            AppBarLayout mainAppbar = ViewBindings.findChildViewById(rootView, id);
            if (mainAppbar == null) {
                break missingId;
            }

            id = R.id.rcv_preview;
            RecyclerView rcvPreview = ViewBindings.findChildViewById(rootView, id);
            if (rcvPreview == null) {
                break missingId;
            }

            id = R.id.rdt_search;
            EditText rdtSearch = ViewBindings.findChildViewById(rootView, id);
            if (rdtSearch == null) {
                break missingId;
            }

            id = R.id.rll_main;
            RelativeLayout rllMain = ViewBindings.findChildViewById(rootView, id);
            if (rllMain == null) {
                break missingId;
            }

            id = R.id.rll_preview;
            RelativeLayout rllPreview = ViewBindings.findChildViewById(rootView, id);
            if (rllPreview == null) {
                break missingId;
            }

            id = R.id.rll_search;
            RelativeLayout rllSearch = ViewBindings.findChildViewById(rootView, id);
            if (rllSearch == null) {
                break missingId;
            }

            id = R.id.rll_search_result;
            RelativeLayout rllSearchResult = ViewBindings.findChildViewById(rootView, id);
            if (rllSearchResult == null) {
                break missingId;
            }

            id = R.id.searchBack;
            AppCompatImageView searchBack = ViewBindings.findChildViewById(rootView, id);
            if (searchBack == null) {
                break missingId;
            }

            id = R.id.searchForward;
            AppCompatImageView searchForward = ViewBindings.findChildViewById(rootView, id);
            if (searchForward == null) {
                break missingId;
            }

            id = R.id.searchText;
            EditText searchText = ViewBindings.findChildViewById(rootView, id);
            if (searchText == null) {
                break missingId;
            }

            // The Toolbar variable makes the implicit cast check against the androidx class
            // imported above.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.toolbar_title_edit;
            TextView toolbarTitleEdit = ViewBindings.findChildViewById(rootView, id);
            if (toolbarTitleEdit == null) {
                break missingId;
            }

            id = R.id.tv_jump;
            TextView tvJump = ViewBindings.findChildViewById(rootView, id);
            if (tvJump == null) {
                break missingId;
            }

            id = R.id.tv_share;
            TextView tvShare = ViewBindings.findChildViewById(rootView, id);
            if (tvShare == null) {
                break missingId;
            }

            // The last lookup. Reaching the return below means all forty-two child views were
            // found with the expected classes.
            id = R.id.tv_text_mode;
            TextView tvTextMode = ViewBindings.findChildViewById(rootView, id);
            if (tvTextMode == null) {
                break missingId;
            }

            // The root itself is cast only after all children are found. A root that is not a
            // RelativeLayout throws ClassCastException here, even though every lookup succeeded.
            return new OfficeActivityOfficeBinding((RelativeLayout) rootView, banner, bntNext, bntPre, bntSwipeMode,
                    btnGoToPage, btnModeOfText, cancelSearch, coordinator, divider, divider2, img, imgBackSearch,
                    imgBookmark, imgDarkMode, imgIconBack, imgJump, imgMenu, imgPrint, imgRotate, imgSearch, imgShare,
                    imgTextMode, lnlMain, lnlNextPre, lnlShare, lnlTool, lnlToolbar, mainAppbar, rcvPreview, rdtSearch,
                    rllMain, rllPreview, rllSearch, rllSearchResult, searchBack, searchForward, searchText, toolbar,
                    toolbarTitleEdit, tvJump, tvShare, tvTextMode);
        }
        // Resources.getResourceName turns the failing int id into its readable package:type/entry
        // name, so the message shows the layout id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException is unchecked, so inflate and bind declare nothing. The failure
        // surfaces wherever the binding is first created.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
