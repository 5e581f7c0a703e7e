/*
 * Gives typed access to the item_preview_page layout, a RelativeLayout holding one image view and
 * two text views. inflate hands the new root to bind. bind finds the three children by id and
 * returns a holder only when all of them exist; otherwise it throws and names the missing id. No
 * field aliases the root here, so getRoot() is the only way to reach it.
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

public final class ItemPreviewPageBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imgPage;

    @NonNull
    public final TextView tvPageNumber;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private: bind is the only caller and supplies views it has already checked.
     */
    private ItemPreviewPageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgPage,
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
    public static ItemPreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPreviewPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params and attaching is done separately, so the
        // returned view is the RelativeLayout root in both modes.
        View root = inflater.inflate(R.layout.item_preview_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPreviewPageBinding bind(@NonNull View rootView) {
        int id;
        // img_page, tv_page_number and tv_title are tried in that order, and the first null skips
        // to the throw.
        missingId: {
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

            // The RelativeLayout cast happens only after all three lookups, so a root of another
            // type is caught here, not earlier.
            return new ItemPreviewPageBinding((RelativeLayout) rootView, imgPage, tvPageNumber,
                    tvTitle);
        }
        // id names the first absent view. For example, if only tv_title is missing, the message
        // names tv_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
