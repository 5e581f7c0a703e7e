// Stand-in for the view binding that the MuPDF viewer demo module generates for its
// activity_extract_page layout (com.artifex.mupdfdemo.databinding.ActivityExtractPageBinding);
// neither the module nor the layout is served, so the same views are built in code: a top bar
// (back, page counter), the page reader under a crop overlay, and a bottom bar (previous page,
// crop to image, next page).
package com.artifex.mupdfdemo.databinding;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.artifex.mupdfdemo.MuPDFReaderView;
import com.yalantis.ucrop.view.OverlayView;

/** The extract-page screen's views. */
public final class ActivityExtractPageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /** Leaves the screen. */
    @NonNull
    public final ImageButton imgIconBack;
    /** "page / pages". */
    @NonNull
    public final TextView tvCount;
    /** Shows the document one page at a time. */
    @NonNull
    public final MuPDFReaderView muPdfMupdfreaderview;
    /** The crop frame over the page. */
    @NonNull
    public final OverlayView overlayView;
    /** Previous page. */
    @NonNull
    public final ImageButton back;
    /** Crops the framed part of the page into an image. */
    @NonNull
    public final ImageButton toImage;
    /** Next page. */
    @NonNull
    public final ImageButton next;

    private ActivityExtractPageBinding(@NonNull LinearLayout rootView, @NonNull ImageButton imgIconBack,
            @NonNull TextView tvCount, @NonNull MuPDFReaderView muPdfMupdfreaderview,
            @NonNull OverlayView overlayView, @NonNull ImageButton back, @NonNull ImageButton toImage,
            @NonNull ImageButton next) {
        this.rootView = rootView;
        this.imgIconBack = imgIconBack;
        this.tvCount = tvCount;
        this.muPdfMupdfreaderview = muPdfMupdfreaderview;
        this.overlayView = overlayView;
        this.back = back;
        this.toImage = toImage;
        this.next = next;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityExtractPageBinding inflate(@NonNull LayoutInflater inflater) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton imgIconBack = button(context, android.R.drawable.ic_menu_revert, "Back");
        TextView tvCount = new TextView(context);
        tvCount.setGravity(Gravity.CENTER);
        topBar.addView(imgIconBack);
        topBar.addView(tvCount, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(topBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(context);
        MuPDFReaderView reader = new MuPDFReaderView(context);
        OverlayView overlay = new OverlayView(context);
        content.addView(reader, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        content.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER);
        ImageButton back = button(context, android.R.drawable.ic_media_previous, "Previous page");
        ImageButton toImage = button(context, android.R.drawable.ic_menu_crop, "Crop to image");
        ImageButton next = button(context, android.R.drawable.ic_media_next, "Next page");
        bottomBar.addView(back);
        bottomBar.addView(toImage);
        bottomBar.addView(next);
        root.addView(bottomBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        return new ActivityExtractPageBinding(root, imgIconBack, tvCount, reader, overlay, back, toImage, next);
    }

    private static ImageButton button(Context context, int icon, String description) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setContentDescription(description);
        return button;
    }
}
