/*
 * Binds the office_pdf_view_dialog layout (the Office viewer's document sheet): a LinearLayout
 * root with the file's icon, name, date and size, a divider, and the "go to page" and
 * "horizontal view" rows. bind looks each view up by id and throws naming the first one missing.
 */
package com.briteto.lib.officeviewer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briteto.lib.officeviewer.R;

/**
 * Instances come only from bind, which returns one only after every looked-up view has been found,
 * so no field is ever null.
 */
public final class OfficePdfViewDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout bottomDialog;
    @NonNull
    public final ImageView imgHorizontal;
    @NonNull
    public final ImageView imgJump;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    public final LinearLayout lnlGotoPage;
    @NonNull
    public final LinearLayout lnlHorizontalView;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TextView tvFileName;
    @NonNull
    public final TextView tvFileSize;
    @NonNull
    public final TextView tvHorizontal;
    @NonNull
    public final View view1;

    /**
     * Private so that every binding goes through bind's checks.
     */
    private OfficePdfViewDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgHorizontal,
            @NonNull ImageView imgJump, @NonNull ImageView imgLogo, @NonNull LinearLayout lnlGotoPage,
            @NonNull LinearLayout lnlHorizontalView, @NonNull TextView textView2, @NonNull TextView tvDate,
            @NonNull TextView tvFileName, @NonNull TextView tvFileSize, @NonNull TextView tvHorizontal,
            @NonNull View view1) {
        this.rootView = rootView;
        // Not looked up: it is the same object as the root view.
        this.bottomDialog = rootView;
        this.imgHorizontal = imgHorizontal;
        this.imgJump = imgJump;
        this.imgLogo = imgLogo;
        this.lnlGotoPage = lnlGotoPage;
        this.lnlHorizontalView = lnlHorizontalView;
        this.textView2 = textView2;
        this.tvDate = tvDate;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.tvHorizontal = tvHorizontal;
        this.view1 = view1;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OfficePdfViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not applied to any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OfficePdfViewDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached and adds the view afterwards, so the returned root is the
        // layout's view and not the parent. Passing true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.office_pdf_view_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OfficePdfViewDialogBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked for, so that the error path can name it.
        int id;
        // Any missing view breaks out of this block with id still set to that view's id. The
        // return inside the block is reached only if all eleven views are found.
        missingId: {
            id = R.id.img_horizontal;
            // findChildViewById searches below rootView, not rootView itself, and gives null when
            // rootView has no children to search.
            ImageView imgHorizontal = ViewBindings.findChildViewById(rootView, id);
            if (imgHorizontal == null) {
                break missingId;
            }
            id = R.id.img_jump;
            ImageView imgJump = ViewBindings.findChildViewById(rootView, id);
            if (imgJump == null) {
                break missingId;
            }
            id = R.id.img_logo;
            ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgLogo == null) {
                break missingId;
            }
            id = R.id.lnl_goto_page;
            LinearLayout lnlGotoPage = ViewBindings.findChildViewById(rootView, id);
            if (lnlGotoPage == null) {
                break missingId;
            }
            id = R.id.lnl_horizontal_view;
            LinearLayout lnlHorizontalView = ViewBindings.findChildViewById(rootView, id);
            if (lnlHorizontalView == null) {
                break missingId;
            }
            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }
            // Lookups stop at the first view that is missing: if tv_date is absent, the three
            // views after it are not searched, and the error names tv_date.
            id = R.id.tv_date;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }
            id = R.id.tv_file_name;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }
            id = R.id.tv_file_size;
            TextView tvFileSize = ViewBindings.findChildViewById(rootView, id);
            if (tvFileSize == null) {
                break missingId;
            }
            id = R.id.tv_horizontal;
            TextView tvHorizontal = ViewBindings.findChildViewById(rootView, id);
            if (tvHorizontal == null) {
                break missingId;
            }
            id = R.id.view1;
            View view1 = ViewBindings.findChildViewById(rootView, id);
            if (view1 == null) {
                break missingId;
            }
            // Throws ClassCastException if the layout's root is not a LinearLayout.
            return new OfficePdfViewDialogBinding((LinearLayout) rootView, imgHorizontal, imgJump, imgLogo,
                    lnlGotoPage, lnlHorizontalView, textView2, tvDate, tvFileName, tvFileSize, tvHorizontal, view1);
        }
        // getResourceName returns the full form package:id/entry, which becomes the end of the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
