package com.pelnobex.pdf.info.wrapper;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a frame's content clear of the system bars by padding it with their insets, on top of the
 * padding it was laid out with. {@code kind} 1 pads the top (status bar) and the bottom
 * (navigation bar), as the home screen's side drawer needs; any other kind pads the top only.
 */
public final class FrameInsetListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final int baseTop;
    public final int baseBottom;

    public FrameInsetListener(int kind, View frame) {
        this.kind = kind;
        this.baseTop = frame.getPaddingTop();
        this.baseBottom = frame.getPaddingBottom();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int bottom = kind == 1 ? baseBottom + bars.bottom : view.getPaddingBottom();
        view.setPadding(view.getPaddingLeft(), baseTop + bars.top, view.getPaddingRight(), bottom);
        return insets;
    }
}
