/*
 * Binds R.layout.fragment_v4_annote, whose root must be a RelativeLayout, to its single required
 * AnnotateToolbar child. inflate builds the layout and hands it to bind. bind either returns a
 * complete binding or throws.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.widgets.AnnotateToolbar;

public final class FragmentV4AnnoteBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AnnotateToolbar annotateToolbar;

    private FragmentV4AnnoteBinding(@NonNull RelativeLayout rootView, @NonNull AnnotateToolbar annotateToolbar) {
        this.rootView = rootView;
        this.annotateToolbar = annotateToolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentV4AnnoteBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentV4AnnoteBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The layout is never attached by the inflater. When attachToParent is true, addView
        // attaches it, and that requires a non-null viewGroup.
        View vInflate = layoutInflater.inflate(R.layout.fragment_v4_annote, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(vInflate);
        }
        return bind(vInflate);
    }

    @NonNull
    public static FragmentV4AnnoteBinding bind(@NonNull View rootView) {
        // annotate_toolbar is the only required child, so the binding succeeds exactly when this
        // one lookup succeeds.
        int i = R.id.annotate_toolbar;
        AnnotateToolbar annotate_toolbar = ViewBindings.findChildViewById(rootView, i);
        if (annotate_toolbar != null) {
            // The cast requires the root to be a RelativeLayout.
            return new FragmentV4AnnoteBinding((RelativeLayout) rootView, annotate_toolbar);
        }
        // Reached only when annotate_toolbar is missing, so the message always names that id.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
