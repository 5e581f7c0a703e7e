// Stand-in for the view binding that the MuPDF viewer demo module generates for its activity_bitmap
// layout (com.artifex.mupdfdemo.databinding.ActivityBitmapBinding); neither the module nor the
// layout is served, so the same view tree is built in code: a full-screen image.
package com.artifex.mupdfdemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** A frame filling the screen with one image view, {@link #img}, that shows a whole bitmap. */
public final class ActivityBitmapBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /** Shows the bitmap, scaled to fit and centred. */
    @NonNull
    public final ImageView img;

    private ActivityBitmapBinding(@NonNull FrameLayout rootView, @NonNull ImageView img) {
        this.rootView = rootView;
        this.img = img;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBitmapBinding inflate(@NonNull LayoutInflater inflater) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView img = new ImageView(inflater.getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(img, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return new ActivityBitmapBinding(root, img);
    }
}
