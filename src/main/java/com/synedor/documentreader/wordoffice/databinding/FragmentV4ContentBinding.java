/*
 * Binds R.layout.fragment_v4_content, whose root is a LinearLayout, to two LinearLayout children
 * named btnAddImage and btnAddText and two TextViews named tvI and tvT. Each inflate overload
 * creates the view and finishes in bind. bind looks up the four ids in order and builds the object
 * only when every one is present. Otherwise it throws, naming the first id that could not be
 * found.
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

public final class FragmentV4ContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout btnAddImage;

    @NonNull
    public final LinearLayout btnAddText;

    @NonNull
    public final TextView tvI;

    @NonNull
    public final TextView tvT;

    private FragmentV4ContentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnAddImage, @NonNull LinearLayout btnAddText, @NonNull TextView tvI, @NonNull TextView tvT) {
        this.rootView = rootView;
        this.btnAddImage = btnAddImage;
        this.btnAddText = btnAddText;
        this.tvI = tvI;
        this.tvT = tvT;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentV4ContentBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentV4ContentBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attach set to false gives the new view layout params from the
        // parent without adding it. Adding happens only below and needs a non-null viewGroup.
        View vInflate = layoutInflater.inflate(R.layout.fragment_v4_content, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(vInflate);
        }
        return bind(vInflate);
    }

    @NonNull
    public static FragmentV4ContentBinding bind(@NonNull View rootView) {
        // Each found view unlocks the next lookup. For example, with btn_add_image and
        // btn_add_text present but tv_i absent, the loop of nested ifs ends with i equal to
        // R.id.tv_i and tv_t is never looked up.
        int i = R.id.btn_add_image;
        LinearLayout btn_add_image = ViewBindings.findChildViewById(rootView, i);
        if (btn_add_image != null) {
            i = R.id.btn_add_text;
            LinearLayout btn_add_text = ViewBindings.findChildViewById(rootView, i);
            if (btn_add_text != null) {
                i = R.id.tv_i;
                TextView tv_i = ViewBindings.findChildViewById(rootView, i);
                if (tv_i != null) {
                    i = R.id.tv_t;
                    TextView tv_t = ViewBindings.findChildViewById(rootView, i);
                    if (tv_t != null) {
                        // The root must be a LinearLayout for this cast to succeed.
                        return new FragmentV4ContentBinding((LinearLayout) rootView, btn_add_image, btn_add_text, tv_i, tv_t);
                    }
                }
            }
        }
        // Reports the resource name of the id stored in i, which is the first required view that
        // was missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
