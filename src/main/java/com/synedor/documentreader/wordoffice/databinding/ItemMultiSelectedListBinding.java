/*
 * Binds the R.layout.item_multi_selected_list view tree to typed fields: a ConstraintLayout root,
 * a radio button, two image views and three text views. inflate builds the tree and hands it to
 * bind, while bind can also be called on a view that was inflated elsewhere. bind checks the six
 * child ids in a fixed order and throws on the first one it cannot find, so any holder it returns
 * has every field set. The root is exposed twice, through getRoot and through clPdfView.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ItemMultiSelectedListBinding implements ViewBinding {
    /**
     * Root handed to bind; the same object is also stored in clPdfView.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clPdfView;

    @NonNull
    public final ImageView ivPdfDot;

    @NonNull
    public final ImageView ivPdfIcon;

    @NonNull
    public final AppCompatRadioButton rbSelected;

    @NonNull
    public final TextView tvPdfDate;

    @NonNull
    public final TextView tvPdfName;

    @NonNull
    public final TextView tvPdfSize;

    /**
     * Private; only bind calls it, after every lookup has returned a view.
     */
    private ItemMultiSelectedListBinding(@NonNull ConstraintLayout rootView,
                                         @NonNull ConstraintLayout clPdfView, @NonNull ImageView ivPdfDot,
                                         @NonNull ImageView ivPdfIcon, @NonNull AppCompatRadioButton rbSelected,
                                         @NonNull TextView tvPdfDate, @NonNull TextView tvPdfName,
                                         @NonNull TextView tvPdfSize) {
        this.rootView = rootView;
        this.clPdfView = clPdfView;
        this.ivPdfDot = ivPdfDot;
        this.ivPdfIcon = ivPdfIcon;
        this.rbSelected = rbSelected;
        this.tvPdfDate = tvPdfDate;
        this.tvPdfName = tvPdfName;
        this.tvPdfSize = tvPdfSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the bound root typed as ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static ItemMultiSelectedListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMultiSelectedListBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params while attach stays false, so the returned view is the
        // item root that bind expects rather than the parent.
        View root = inflater.inflate(R.layout.item_multi_selected_list, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true fails here, since addView is called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMultiSelectedListBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // clPdfView is not searched by id: it is the root itself cast to ConstraintLayout. A
            // root of any other type throws ClassCastException at this point, before a single
            // child lookup runs.
            ConstraintLayout clPdfView = (ConstraintLayout) rootView;

            // Lookups run in this order and stop at the first miss. Example: with ivPdfDot present
            // but ivPdfIcon absent, id is left at R.id.ivPdfIcon and the later four ids are never
            // tried.
            id = R.id.ivPdfDot;
            ImageView ivPdfDot = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfDot == null) {
                break missingId;
            }

            id = R.id.ivPdfIcon;
            ImageView ivPdfIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfIcon == null) {
                break missingId;
            }

            id = R.id.rbSelected;
            AppCompatRadioButton rbSelected = ViewBindings.findChildViewById(rootView, id);
            if (rbSelected == null) {
                break missingId;
            }

            id = R.id.tvPdfDate;
            TextView tvPdfDate = ViewBindings.findChildViewById(rootView, id);
            if (tvPdfDate == null) {
                break missingId;
            }

            id = R.id.tvPdfName;
            TextView tvPdfName = ViewBindings.findChildViewById(rootView, id);
            if (tvPdfName == null) {
                break missingId;
            }

            id = R.id.tvPdfSize;
            TextView tvPdfSize = ViewBindings.findChildViewById(rootView, id);
            if (tvPdfSize == null) {
                break missingId;
            }

            // rootView goes in twice, once as the root and once as clPdfView, matching the cast
            // above.
            return new ItemMultiSelectedListBinding((ConstraintLayout) rootView, clPdfView,
                    ivPdfDot, ivPdfIcon, rbSelected, tvPdfDate, tvPdfName, tvPdfSize);
        }
        // id still holds the failed lookup; getResourceName gives its package:type/entry form for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
