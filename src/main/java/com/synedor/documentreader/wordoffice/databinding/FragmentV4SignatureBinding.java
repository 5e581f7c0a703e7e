/*
 * Binds R.layout.fragment_v4_signature, whose root is a RelativeLayout, to a RelativeLayout named
 * btnAddSignature and a RecyclerView named rcvSignature. inflate always creates the layout
 * unattached, adds it only when asked, and then runs bind. bind performs the two required lookups
 * in order and either returns a full binding or throws.
 */
package com.synedor.documentreader.wordoffice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synedor.documentreader.wordoffice.R;

public final class FragmentV4SignatureBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout btnAddSignature;

    @NonNull
    public final RecyclerView rcvSignature;

    private FragmentV4SignatureBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout btnAddSignature, @NonNull RecyclerView rcvSignature) {
        this.rootView = rootView;
        this.btnAddSignature = btnAddSignature;
        this.rcvSignature = rcvSignature;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentV4SignatureBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentV4SignatureBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is always false in this call, so the result is the new layout itself.
        // viewGroup only provides layout params unless it is added below.
        View vInflate = layoutInflater.inflate(R.layout.fragment_v4_signature, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(vInflate);
        }
        return bind(vInflate);
    }

    @NonNull
    public static FragmentV4SignatureBinding bind(@NonNull View rootView) {
        // btn_add_signature is checked first. If it is missing, rcv_signature is never looked up
        // and the error names btn_add_signature.
        int i = R.id.btn_add_signature;
        RelativeLayout btn_add_signature = ViewBindings.findChildViewById(rootView, i);
        if (btn_add_signature != null) {
            i = R.id.rcv_signature;
            RecyclerView rcv_signature = ViewBindings.findChildViewById(rootView, i);
            if (rcv_signature != null) {
                // Both required views are present. The cast requires the root to be a
                // RelativeLayout.
                return new FragmentV4SignatureBinding((RelativeLayout) rootView, btn_add_signature, rcv_signature);
            }
        }
        // i still holds the id of the lookup that failed, and that id is turned into a resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }
}
