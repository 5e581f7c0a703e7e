/*
 * Inflates or wraps the R.layout.item_file_convert view tree and exposes its CardView root plus
 * eleven child views as final typed fields. Both inflate overloads end in bind, which looks up
 * each required child by id in a fixed order and either builds the holder or throws, naming the
 * first id it could not find. Callers keep the returned object and read its fields instead of
 * searching the tree again. The fields never change after construction, so one holder stays tied
 * to the single view tree it was bound to.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class ItemFileConvertBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to CardView; it is private so outside code reaches it only
     * through getRoot.
     */
    @NonNull
    private final CardView rootView;

    /**
     * Every public field below is final and set once by the constructor, and bind passes only
     * values that survived its null checks, so none of them is null on a returned holder.
     */
    @NonNull
    public final CardView cvCancel;

    @NonNull
    public final ImageView imgCancel;

    @NonNull
    public final ImageView imgDone;

    @NonNull
    public final ImageView imgFile;

    @NonNull
    public final ImageView imgFile2;

    @NonNull
    public final LinearLayout lnlImgType;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final ProgressBar progressbarLoading;

    @NonNull
    public final RelativeLayout rllCancel;

    @NonNull
    public final TextView tvConvert;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so bind is the only way to build an instance; that keeps the non-null guarantee of
     * the fields tied to bind's checks.
     */
    private ItemFileConvertBinding(@NonNull CardView rootView, @NonNull CardView cvCancel,
                                   @NonNull ImageView imgCancel, @NonNull ImageView imgDone, @NonNull ImageView imgFile,
                                   @NonNull ImageView imgFile2, @NonNull LinearLayout lnlImgType,
                                   @NonNull ProgressBar progress, @NonNull ProgressBar progressbarLoading,
                                   @NonNull RelativeLayout rllCancel, @NonNull TextView tvConvert,
                                   @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.cvCancel = cvCancel;
        this.imgCancel = imgCancel;
        this.imgDone = imgDone;
        this.imgFile = imgFile;
        this.imgFile2 = imgFile2;
        this.lnlImgType = lnlImgType;
        this.progress = progress;
        this.progressbarLoading = progressbarLoading;
        this.rllCancel = rllCancel;
        this.tvConvert = tvConvert;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        // Returns the same object that was passed to bind, typed as CardView so callers need no
        // cast.
        return rootView;
    }

    @NonNull
    public static ItemFileConvertBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, and
        // nothing is attached; the caller adds the root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFileConvertBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach set to false lets the inflater build layout params from
        // the parent while still returning the item's own root; inflating with attach true would
        // return the parent instead, and bind's CardView cast would then fail.
        View root = inflater.inflate(R.layout.item_file_convert, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent, because addView is called on it
            // directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFileConvertBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        // The labeled block holds all the lookups, and id is reassigned before each one, so after
        // a break it holds the id that failed. Example: if img_done is absent, cv_cancel and
        // img_cancel are found, id becomes R.id.img_done, the break fires, the message names that
        // id, and the eight later ids are never checked.
        missingId: {
            id = R.id.cv_cancel;
            CardView cvCancel = ViewBindings.findChildViewById(rootView, id);
            if (cvCancel == null) {
                break missingId;
            }

            id = R.id.img_cancel;
            ImageView imgCancel = ViewBindings.findChildViewById(rootView, id);
            if (imgCancel == null) {
                break missingId;
            }

            id = R.id.img_done;
            ImageView imgDone = ViewBindings.findChildViewById(rootView, id);
            if (imgDone == null) {
                break missingId;
            }

            id = R.id.img_file;
            ImageView imgFile = ViewBindings.findChildViewById(rootView, id);
            if (imgFile == null) {
                break missingId;
            }

            id = R.id.img_file2;
            ImageView imgFile2 = ViewBindings.findChildViewById(rootView, id);
            if (imgFile2 == null) {
                break missingId;
            }

            id = R.id.lnl_img_type;
            LinearLayout lnlImgType = ViewBindings.findChildViewById(rootView, id);
            if (lnlImgType == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.progressbarLoading;
            ProgressBar progressbarLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressbarLoading == null) {
                break missingId;
            }

            id = R.id.rll_cancel;
            RelativeLayout rllCancel = ViewBindings.findChildViewById(rootView, id);
            if (rllCancel == null) {
                break missingId;
            }

            id = R.id.tv_convert;
            TextView tvConvert = ViewBindings.findChildViewById(rootView, id);
            if (tvConvert == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast happens only after all eleven children were found; a root that is not
            // a CardView throws ClassCastException here rather than the missing-view error.
            return new ItemFileConvertBinding((CardView) rootView, cvCancel, imgCancel, imgDone,
                    imgFile, imgFile2, lnlImgType, progress, progressbarLoading, rllCancel,
                    tvConvert, tvTitle);
        }
        // getResourceName turns the numeric id into a readable package:type/entry name, so the
        // message shows which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
