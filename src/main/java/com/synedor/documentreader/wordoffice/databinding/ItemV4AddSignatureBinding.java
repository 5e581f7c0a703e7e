/*
 * Wraps the single-view item_v4_add_signature layout, whose root RelativeLayout is also exposed as
 * btnAddSignature. There are no children to look up, so bind only checks and casts the root, and
 * both inflate overloads reduce to that.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.synedor.documentreader.wordoffice.R;

public final class ItemV4AddSignatureBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout btnAddSignature;

    private ItemV4AddSignatureBinding(@NonNull RelativeLayout rootView,
            @NonNull RelativeLayout btnAddSignature) {
        this.rootView = rootView;
        this.btnAddSignature = btnAddSignature;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemV4AddSignatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemV4AddSignatureBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params and never attaches, so bind receives the
        // RelativeLayout itself.
        View root = inflater.inflate(R.layout.item_v4_add_signature, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemV4AddSignatureBinding bind(@NonNull View rootView) {
        // Casting null succeeds, and nothing else here touches rootView. Without this check, a
        // null root would produce a binding whose fields are both null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Aliases the root. A root that is not a RelativeLayout throws ClassCastException here.
        RelativeLayout btnAddSignature = (RelativeLayout) rootView;

        return new ItemV4AddSignatureBinding((RelativeLayout) rootView, btnAddSignature);
    }
}
