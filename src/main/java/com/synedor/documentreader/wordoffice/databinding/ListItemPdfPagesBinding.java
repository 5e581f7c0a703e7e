/*
 * Binds the R.layout.list_item_pdf_pages view tree to a holder with a RelativeLayout root, three
 * image views, two text views and two more RelativeLayouts. inflate builds the tree and passes it
 * to bind. Unlike bindings that reuse their root as a field, bind here looks up all seven children
 * by id first and casts the root only when it builds the result. Any missing child ends binding
 * with an exception that names it, so a returned holder has every field set.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ListItemPdfPagesBinding implements ViewBinding {
    /**
     * Private root; reached only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivCurrentPage;

    @NonNull
    public final ImageView ivUnWatchedPage;

    @NonNull
    public final ImageView ivWatchedPage;

    @NonNull
    public final TextView lineView;

    @NonNull
    public final TextView pageNum;

    /**
     * relCircle and relMain are separate views found by id, not aliases of the root.
     */
    @NonNull
    public final RelativeLayout relCircle;

    @NonNull
    public final RelativeLayout relMain;

    /**
     * Private; bind calls it only once all seven lookups have returned views.
     */
    private ListItemPdfPagesBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivCurrentPage,
                                    @NonNull ImageView ivUnWatchedPage, @NonNull ImageView ivWatchedPage,
                                    @NonNull TextView lineView, @NonNull TextView pageNum,
                                    @NonNull RelativeLayout relCircle, @NonNull RelativeLayout relMain) {
        this.rootView = rootView;
        this.ivCurrentPage = ivCurrentPage;
        this.ivUnWatchedPage = ivUnWatchedPage;
        this.ivWatchedPage = ivWatchedPage;
        this.lineView = lineView;
        this.pageNum = pageNum;
        this.relCircle = relCircle;
        this.relMain = relMain;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the bound root typed as RelativeLayout.
        return rootView;
    }

    @NonNull
    public static ListItemPdfPagesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and leaves attaching to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemPdfPagesBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach false the inflater returns the item root that bind needs, while the parent
        // still shapes its layout params.
        View root = inflater.inflate(R.layout.list_item_pdf_pages, parent, false);
        if (attachToParent) {
            // A non-null parent is required when attachToParent is true, because addView is called
            // on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemPdfPagesBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // Lookups run top to bottom. Example: if the three image views exist but lineView does
            // not, id is left at R.id.lineView and pageNum, relCircle and relMain are not checked.
            id = R.id.ivCurrentPage;
            ImageView ivCurrentPage = ViewBindings.findChildViewById(rootView, id);
            if (ivCurrentPage == null) {
                break missingId;
            }

            id = R.id.ivUnWatchedPage;
            ImageView ivUnWatchedPage = ViewBindings.findChildViewById(rootView, id);
            if (ivUnWatchedPage == null) {
                break missingId;
            }

            id = R.id.ivWatchedPage;
            ImageView ivWatchedPage = ViewBindings.findChildViewById(rootView, id);
            if (ivWatchedPage == null) {
                break missingId;
            }

            id = R.id.lineView;
            TextView lineView = ViewBindings.findChildViewById(rootView, id);
            if (lineView == null) {
                break missingId;
            }

            id = R.id.pageNum;
            TextView pageNum = ViewBindings.findChildViewById(rootView, id);
            if (pageNum == null) {
                break missingId;
            }

            id = R.id.relCircle;
            RelativeLayout relCircle = ViewBindings.findChildViewById(rootView, id);
            if (relCircle == null) {
                break missingId;
            }

            id = R.id.relMain;
            RelativeLayout relMain = ViewBindings.findChildViewById(rootView, id);
            if (relMain == null) {
                break missingId;
            }

            // The RelativeLayout cast is deferred to here, so a root of the wrong type is reported
            // only after every child was found.
            return new ListItemPdfPagesBinding((RelativeLayout) rootView, ivCurrentPage, ivUnWatchedPage,
                    ivWatchedPage, lineView, pageNum, relCircle, relMain);
        }
        // The id that failed becomes a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
