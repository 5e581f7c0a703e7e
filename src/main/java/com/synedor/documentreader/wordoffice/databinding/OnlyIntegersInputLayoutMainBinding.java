/*
 * Binds the R.layout.only_integers_input_layout_main view tree to a holder with a LinearLayout
 * root, two TextViews and a RichEditText. inflate creates the tree and passes it to bind. bind
 * resolves the three child ids in order and casts the root only when it builds the result,
 * throwing with the first missing id's name if a lookup fails.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.ornach.richtext.RichEditText;

public final class OnlyIntegersInputLayoutMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnGoTo;

    /**
     * Typed as the RichEditText from the imported rich-text library; the layout must declare that
     * exact view type under this id.
     */
    @NonNull
    public final RichEditText editText;

    /**
     * Private; bind is the only caller.
     */
    private OnlyIntegersInputLayoutMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
                                               @NonNull TextView btnGoTo, @NonNull RichEditText editText) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnGoTo = btnGoTo;
        this.editText = editText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlyIntegersInputLayoutMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent; the caller decides where the root goes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnlyIntegersInputLayoutMainBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach false returns the root LinearLayout for bind, while the parent supplies layout
        // params.
        View root = inflater.inflate(R.layout.only_integers_input_layout_main, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true, because addView is called on
            // it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlyIntegersInputLayoutMainBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below with its id.
        int id;
        missingId: {
            // Checked in order: if btnCancel is present but btnGoTo is absent, id stays
            // R.id.btnGoTo and editText is never looked up.
            id = R.id.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnGoTo;
            TextView btnGoTo = ViewBindings.findChildViewById(rootView, id);
            if (btnGoTo == null) {
                break missingId;
            }

            id = R.id.editText;
            RichEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            // The root must be a LinearLayout; another type throws ClassCastException here after
            // all children were found.
            return new OnlyIntegersInputLayoutMainBinding((LinearLayout) rootView, btnCancel, btnGoTo,
                    editText);
        }
        // Names the failed id in package:type/entry form for the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
