/*
 * Wraps a view tree built from the office_item_preview_page layout: a RelativeLayout root holding
 * one ImageView and two TextViews. The inflate methods build the tree and hand it to bind. bind
 * finds the three children in order and throws if one is absent, so every instance holds all
 * three.
 */
package com.briteto.lib.officeviewer.databinding;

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

import com.briteto.lib.officeviewer.R;

public final class OfficeItemPreviewPageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imgPage;

    @NonNull
    public final TextView tvPageNumber;

    @NonNull
    public final TextView tvTitle;

    /**
     * Only bind calls this constructor, and only after all three lookups return non-null.
     * tvPageNumber and tvTitle share a type, so their order must match the call in bind.
     */
    private OfficeItemPreviewPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgPage,
            @NonNull TextView tvPageNumber, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.imgPage = imgPage;
        this.tvPageNumber = tvPageNumber;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OfficeItemPreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OfficeItemPreviewPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching, so the inflater returns this layout's root and not
        // the parent. That root is what bind must receive.
        View root = inflater.inflate(R.layout.office_item_preview_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OfficeItemPreviewPageBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        missingId: {
            // Setting id before each lookup lets the code after the block name the failing view.
            // For example, if img_page exists but tv_page_number does not, the message names
            // tv_page_number and tv_title is never searched.
            id = R.id.img_page;
            ImageView imgPage = ViewBindings.findChildViewById(rootView, id);
            if (imgPage == null) {
                break missingId;
            }

            id = R.id.tv_page_number;
            TextView tvPageNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvPageNumber == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast last. A root of a class other than RelativeLayout throws
            // ClassCastException here.
            return new OfficeItemPreviewPageBinding((RelativeLayout) rootView, imgPage, tvPageNumber, tvTitle);
        }
        // The numeric id is turned into its resource name for the message, so the error identifies
        // the layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
