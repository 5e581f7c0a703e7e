package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dispatch.PdfController;
import app.ui.listeners.TopBarClickListener;

import com.synedor.documentreader.wordoffice.R;

/**
 * Top bar of the viewer while a tool mode is on (edit, comment, markup, draw, sign, forms, pages):
 * "back" leaves the mode for viewing, undo and redo step through that mode's history. The taps
 * go to {@link #listener}, the viewer's mode controller ({@link TopBarClickListener}).
 */
public class ChromeTopBar extends LinearLayout {
    public PdfController listener;
    public final ImageButton backButton;
    public final TextView titleView;
    public final ImageButton undoButton;
    public final ImageButton redoButton;

    public ChromeTopBar(Context context) {
        this(context, null);
    }

    public ChromeTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_surface_1));
        backButton = button(context, R.drawable.chrome_ic_back, R.string.chrome_back, 0);
        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.chrome_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        titleView.setSingleLine(true);
        undoButton = button(context, R.drawable.chrome_ic_undo, R.string.chrome_undo, 1);
        redoButton = button(context, R.drawable.chrome_ic_redo, R.string.chrome_redo, 2);
        addView(backButton, square());
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(undoButton, square());
        addView(redoButton, square());
    }

    public ImageButton button(Context context, int icon, int label, int mode) {
        return ChromeViewTopBar.button(context, icon, label, new TopBarClickListener(this, mode));
    }

    public LayoutParams square() {
        int size = getResources().getDimensionPixelSize(R.dimen.chrome_touch_target);
        return new LayoutParams(size, size);
    }

    /** The mode's name shown between back and undo. */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Greys out undo and redo when there is nothing to step to. */
    public void setHistoryState(boolean canUndo, boolean canRedo) {
        undoButton.setEnabled(canUndo);
        undoButton.setAlpha(canUndo ? 1f : 0.4f);
        redoButton.setEnabled(canRedo);
        redoButton.setAlpha(canRedo ? 1f : 0.4f);
    }
}
