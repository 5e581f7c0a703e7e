/*
 * Binds the R.layout.language_list view tree to a holder with a ConstraintLayout root, an image
 * view, a radio button and two text views. The inflate overloads create the tree and pass it to
 * bind, the only place that builds an instance. bind reuses the root as clLanguage and resolves
 * four child ids in order, throwing with the first missing id's name, so a returned holder is
 * always complete.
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

public final class LanguageListBinding implements ViewBinding {
    /**
     * Also stored as clLanguage; both refer to one object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout clLanguage;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final AppCompatRadioButton rbLanguage;

    @NonNull
    public final TextView tvLanguage;

    @NonNull
    public final TextView tvSubLanguage;

    /**
     * Private; bind constructs the holder only after every lookup succeeded.
     */
    private LanguageListBinding(@NonNull ConstraintLayout rootView,
                                @NonNull ConstraintLayout clLanguage, @NonNull ImageView ivImage,
                                @NonNull AppCompatRadioButton rbLanguage, @NonNull TextView tvLanguage,
                                @NonNull TextView tvSubLanguage) {
        this.rootView = rootView;
        this.clLanguage = clLanguage;
        this.ivImage = ivImage;
        this.rbLanguage = rbLanguage;
        this.tvLanguage = tvLanguage;
        this.tvSubLanguage = tvSubLanguage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // The bound root, typed as ConstraintLayout.
        return rootView;
    }

    @NonNull
    public static LanguageListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LanguageListBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the inflater returns the item root for bind, while the parent can
        // still supply layout params.
        View root = inflater.inflate(R.layout.language_list, parent, false);
        if (attachToParent) {
            // attachToParent true with a null parent fails here on addView.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LanguageListBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // The root is cast directly rather than looked up by id; a root of another type throws
            // ClassCastException before the children are checked.
            ConstraintLayout clLanguage = (ConstraintLayout) rootView;

            // Order matters for the error: if ivImage is present but rbLanguage is absent, id
            // stays R.id.rbLanguage and the two text views are never searched.
            id = R.id.ivImage;
            ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.rbLanguage;
            AppCompatRadioButton rbLanguage = ViewBindings.findChildViewById(rootView, id);
            if (rbLanguage == null) {
                break missingId;
            }

            id = R.id.tvLanguage;
            TextView tvLanguage = ViewBindings.findChildViewById(rootView, id);
            if (tvLanguage == null) {
                break missingId;
            }

            id = R.id.tvSubLanguage;
            TextView tvSubLanguage = ViewBindings.findChildViewById(rootView, id);
            if (tvSubLanguage == null) {
                break missingId;
            }

            return new LanguageListBinding((ConstraintLayout) rootView, clLanguage, ivImage,
                    rbLanguage, tvLanguage, tvSubLanguage);
        }
        // Turns the failed id into a package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
