/*
 * Binds R.layout.fragment_set_as_default, whose root must be a RelativeLayout, to five required
 * child views: three TextViews and two ImageViews. inflate creates the layout, optionally adds it
 * to a parent, and then delegates to bind. bind is the only path to the private constructor and
 * the only place where missing views are detected. A successful instance therefore always holds
 * five non-null views.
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

public final class FragmentSetAsDefaultBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView btnContinue;

    @NonNull
    public final TextView desc;

    @NonNull
    public final ImageView icClose;

    @NonNull
    public final ImageView img;

    @NonNull
    public final TextView multiText;

    private FragmentSetAsDefaultBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnContinue, @NonNull TextView desc, @NonNull ImageView icClose, @NonNull ImageView img, @NonNull TextView multiText) {
        this.rootView = rootView;
        this.btnContinue = btnContinue;
        this.desc = desc;
        this.icClose = icClose;
        this.img = img;
        this.multiText = multiText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentSetAsDefaultBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentSetAsDefaultBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false here so that the inflater returns the new layout rather than the
        // parent. The parent still supplies layout params, and attaching happens only through the
        // explicit addView call.
        View vInflate = layoutInflater.inflate(R.layout.fragment_set_as_default, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(vInflate);
        }
        return bind(vInflate);
    }

    @NonNull
    public static FragmentSetAsDefaultBinding bind(@NonNull View rootView) {
        // The lookups run in field order, and each later lookup runs only if the earlier one
        // succeeded. If btn_continue and desc exist but ic_close does not, the code stops with i
        // equal to R.id.ic_close, and only that id is reported.
        int i = R.id.btn_continue;
        TextView btn_continue = ViewBindings.findChildViewById(rootView, i);
        if (btn_continue != null) {
            i = R.id.desc;
            TextView desc = ViewBindings.findChildViewById(rootView, i);
            if (desc != null) {
                i = R.id.ic_close;
                ImageView ic_close = ViewBindings.findChildViewById(rootView, i);
                if (ic_close != null) {
                    i = R.id.img;
                    ImageView img = ViewBindings.findChildViewById(rootView, i);
                    if (img != null) {
                        i = R.id.multi_text;
                        TextView multi_text = ViewBindings.findChildViewById(rootView, i);
                        if (multi_text != null) {
                            // All five children were found. The root must be a RelativeLayout,
                            // otherwise this cast throws ClassCastException.
                            return new FragmentSetAsDefaultBinding((RelativeLayout) rootView, btn_continue, desc, ic_close, img, multi_text);
                        }
                    }
                }
            }
        }
        // The error is a NullPointerException that names the resource of the one missing view. It
        // is thrown instead of returning null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
