/*
 * Finds the five children of the create-file sheet's inflated layout by id and holds them, with
 * the root, for callers to wire up. bind looks the ids up in a fixed order and builds the binding
 * only when every one is found. The private constructor leaves bind as the only way to make one.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.synedor.documentreader.wordoffice.R;

/**
 * Binding for R.layout.bottomsheet_create_file (the "create file" sheet): the close button and the
 * PDF, DOC, XLS and PPT rows. Bound from an inflated view by BaseBottomSheetDialogFragment.
 */
public final class BottomsheetCreateFileBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton ivClose;

    /**
     * llPdf is typed as a plain View, unlike the other three rows, so callers get only View
     * methods on it.
     */
    @NonNull
    public final View llPdf;

    @NonNull
    public final MaterialCardView llDoc;

    @NonNull
    public final MaterialCardView llXls;

    @NonNull
    public final MaterialCardView llPpt;

    private BottomsheetCreateFileBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ivClose,
            @NonNull View llPdf, @NonNull MaterialCardView llDoc, @NonNull MaterialCardView llXls,
            @NonNull MaterialCardView llPpt) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.llPdf = llPdf;
        this.llDoc = llDoc;
        this.llXls = llXls;
        this.llPpt = llPpt;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /** Binds an inflated bottomsheet_create_file; a missing row throws naming its id. */
    @NonNull
    public static BottomsheetCreateFileBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so on failure it holds the first id not found. If
        // llDoc is absent, id is R.id.llDoc and the message names it.
        int id = R.id.ivClose;
        ImageButton ivClose = ViewBindings.findChildViewById(rootView, id);
        if (ivClose != null) {
            id = R.id.llPdf;
            View llPdf = ViewBindings.findChildViewById(rootView, id);
            if (llPdf != null) {
                id = R.id.llDoc;
                // The lookup's type is taken from the variable, so a view of another class under
                // this id fails with ClassCastException.
                MaterialCardView llDoc = ViewBindings.findChildViewById(rootView, id);
                if (llDoc != null) {
                    id = R.id.llXls;
                    MaterialCardView llXls = ViewBindings.findChildViewById(rootView, id);
                    if (llXls != null) {
                        id = R.id.llPpt;
                        MaterialCardView llPpt = ViewBindings.findChildViewById(rootView, id);
                        if (llPpt != null) {
                            // The root is cast to LinearLayout. A root of another type throws
                            // ClassCastException here.
                            return new BottomsheetCreateFileBinding((LinearLayout) rootView, ivClose, llPdf, llDoc, llXls, llPpt);
                        }
                    }
                }
            }
        }
        // getResourceName gives the "package:type/entry" form of the missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
