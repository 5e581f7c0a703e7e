/*
 * Binds the R.layout.item_pdf_list view tree to a holder with a ConstraintLayout root, four image
 * views and three text views. Callers either inflate through this class or pass an existing view
 * to bind; both paths go through the same checks. bind treats the root itself as clPdfView, then
 * resolves the seven child ids in a fixed order, returning a complete holder or throwing with the
 * name of the first missing id. The holder's fields are final, so it always reflects the tree it
 * was bound to.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ItemPdfListBinding implements ViewBinding {
    /**
     * Same object as clPdfView; kept private behind getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clPdfView;

    @NonNull
    public final ImageView ivPdfDot;

    @NonNull
    public final ImageView ivPdfFav;

    @NonNull
    public final ImageView ivPdfIcon;

    @NonNull
    public final ImageView ivPdfMenu;

    @NonNull
    public final TextView tvPdfDate;

    @NonNull
    public final TextView tvPdfName;

    @NonNull
    public final TextView tvPdfSize;

    /**
     * Private; bind is the sole caller and passes only non-null views.
     */
    private ItemPdfListBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clPdfView,
                               @NonNull ImageView ivPdfDot, @NonNull ImageView ivPdfFav,
                               @NonNull ImageView ivPdfIcon, @NonNull ImageView ivPdfMenu,
                               @NonNull TextView tvPdfDate, @NonNull TextView tvPdfName,
                               @NonNull TextView tvPdfSize) {
        this.rootView = rootView;
        this.clPdfView = clPdfView;
        this.ivPdfDot = ivPdfDot;
        this.ivPdfFav = ivPdfFav;
        this.ivPdfIcon = ivPdfIcon;
        this.ivPdfMenu = ivPdfMenu;
        this.tvPdfDate = tvPdfDate;
        this.tvPdfName = tvPdfName;
        this.tvPdfSize = tvPdfSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the bound root with its ConstraintLayout type, saving callers a cast.
        return rootView;
    }

    @NonNull
    public static ItemPdfListBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching; the caller is responsible for adding the root
        // to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPdfListBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the item root, which is what bind casts, while the
        // parent still shapes its layout params.
        View root = inflater.inflate(R.layout.item_pdf_list, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true, because addView is
            // called on it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPdfListBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // The root is cast once here and reused as clPdfView; if the layout's root is not a
            // ConstraintLayout the cast throws before any lookup.
            ConstraintLayout clPdfView = (ConstraintLayout) rootView;

            // Ids are checked in this order. Example: with ivPdfDot and ivPdfFav present but
            // ivPdfIcon absent, id ends as R.id.ivPdfIcon and ivPdfMenu and the three text views
            // are never looked up.
            id = R.id.ivPdfDot;
            ImageView ivPdfDot = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfDot == null) {
                break missingId;
            }

            id = R.id.ivPdfFav;
            ImageView ivPdfFav = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfFav == null) {
                break missingId;
            }

            id = R.id.ivPdfIcon;
            ImageView ivPdfIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfIcon == null) {
                break missingId;
            }

            id = R.id.ivPdfMenu;
            ImageView ivPdfMenu = ViewBindings.findChildViewById(rootView, id);
            if (ivPdfMenu == null) {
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

            // Both the root slot and clPdfView receive rootView.
            return new ItemPdfListBinding((ConstraintLayout) rootView, clPdfView, ivPdfDot, ivPdfFav,
                    ivPdfIcon, ivPdfMenu, tvPdfDate, tvPdfName, tvPdfSize);
        }
        // Converts the remembered id into its package:type/entry name so the exception identifies
        // the absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
