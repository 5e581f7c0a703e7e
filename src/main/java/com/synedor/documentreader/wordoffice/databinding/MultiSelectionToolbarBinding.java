/*
 * Binds the R.layout.multi_selection_toolbar view tree to a holder with a ConstraintLayout root,
 * an image view, a LinearLayout, a radio button and two text views. Both inflate overloads funnel
 * into bind, which also accepts a view inflated elsewhere. bind takes the root itself as clHome,
 * then resolves five child ids in order and throws on the first miss. A holder it returns
 * therefore has every field non-null.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class MultiSelectionToolbarBinding implements ViewBinding {
    /**
     * Stored twice: here and as clHome.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clHome;

    @NonNull
    public final ImageView ivMultiCancel;

    @NonNull
    public final LinearLayout llMultiSelect;

    @NonNull
    public final AppCompatRadioButton rbMulti;

    @NonNull
    public final TextView tvMultiAll;

    @NonNull
    public final TextView tvPdfReader;

    /**
     * Private; only bind creates instances.
     */
    private MultiSelectionToolbarBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull ConstraintLayout clHome, @NonNull ImageView ivMultiCancel,
                                         @NonNull LinearLayout llMultiSelect,
                                         @NonNull AppCompatRadioButton rbMulti, @NonNull TextView tvMultiAll,
                                         @NonNull TextView tvPdfReader) {
        this.rootView = rootView;
        this.clHome = clHome;
        this.ivMultiCancel = ivMultiCancel;
        this.llMultiSelect = llMultiSelect;
        this.rbMulti = rbMulti;
        this.tvMultiAll = tvMultiAll;
        this.tvPdfReader = tvPdfReader;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the bound root typed as ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static MultiSelectionToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent; the root is not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MultiSelectionToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeping attach false makes the inflater return the item root for bind, while the parent
        // can still supply layout params.
        View root = inflater.inflate(R.layout.multi_selection_toolbar, parent, false);
        if (attachToParent) {
            // When attachToParent is true the parent must not be null, because addView is called
            // on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultiSelectionToolbarBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // clHome is the root cast to ConstraintLayout rather than a child found by id; any
            // other root type throws before the children are checked.
            ConstraintLayout clHome = (ConstraintLayout) rootView;

            // Ids are resolved in this order. Example: with ivMultiCancel and llMultiSelect found
            // but rbMulti absent, id stays R.id.rbMulti and the two text views are skipped.
            id = R.id.ivMultiCancel;
            ImageView ivMultiCancel = ViewBindings.findChildViewById(rootView, id);
            if (ivMultiCancel == null) {
                break missingId;
            }

            id = R.id.llMultiSelect;
            LinearLayout llMultiSelect = ViewBindings.findChildViewById(rootView, id);
            if (llMultiSelect == null) {
                break missingId;
            }

            id = R.id.rbMulti;
            AppCompatRadioButton rbMulti = ViewBindings.findChildViewById(rootView, id);
            if (rbMulti == null) {
                break missingId;
            }

            id = R.id.tvMultiAll;
            TextView tvMultiAll = ViewBindings.findChildViewById(rootView, id);
            if (tvMultiAll == null) {
                break missingId;
            }

            id = R.id.tvPdfReader;
            TextView tvPdfReader = ViewBindings.findChildViewById(rootView, id);
            if (tvPdfReader == null) {
                break missingId;
            }

            // rootView fills both the root slot and clHome.
            return new MultiSelectionToolbarBinding((ConstraintLayout) rootView, clHome,
                    ivMultiCancel, llMultiSelect, rbMulti, tvMultiAll, tvPdfReader);
        }
        // Reports the failed id by its package:type/entry name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
