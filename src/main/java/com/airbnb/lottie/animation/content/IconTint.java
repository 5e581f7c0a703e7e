package com.airbnb.lottie.animation.content;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

/** Colour helper of the Office viewer's file-info sheet, which greys its icons to match the theme. */
public final class IconTint {

    private IconTint() {
    }

    /**
     * Tints the icon of {@code imageView} with {@code color}, a colour string such as "#A2A3A4",
     * the same way the viewer tints its text-mode icon.
     */
    public static void apply(String color, ImageView imageView) {
        imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
    }
}
