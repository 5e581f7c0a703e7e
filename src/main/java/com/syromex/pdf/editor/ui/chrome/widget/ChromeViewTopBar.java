package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.dispatch.PdfController;

import com.synedor.documentreader.wordoffice.R;

/**
 * Top bar of the viewer in reading mode. Its buttons are laid out by the chrome layout or added
 * by the mode controller; the bar gives them the chrome's background and a row to sit in, and
 * the chrome layout pads it below the status bar. Its outline button opens the document's outline
 * its search button the search bar and its view button the view options menu, through {@link #listener}, the viewer's mode controller.
 */
public class ChromeViewTopBar extends LinearLayout {
    public PdfController listener;
    public final ImageButton outlineButton;
    public final ImageButton searchButton;
    public final ImageButton viewOptionsButton;

    public ChromeViewTopBar(Context context) {
        this(context, null);
    }

    public ChromeViewTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_surface_1));
        outlineButton = button(context, R.drawable.chrome_ic_list_bullet, R.string.chrome_outline, view -> {
            if (listener != null) {
                listener.openOutline();
            }
        });
        searchButton = button(context, R.drawable.chrome_ic_search, R.string.chrome_search_open, view -> {
            if (listener != null) {
                listener.openSearch();
            }
        });
        viewOptionsButton = button(context, R.drawable.chrome_ic_view_options, R.string.chrome_view_options, view -> {
            if (listener != null) {
                listener.openViewOptions();
            }
        });
        int size = getResources().getDimensionPixelSize(R.dimen.chrome_touch_target);
        addView(outlineButton, new LayoutParams(size, size));
        addView(searchButton, new LayoutParams(size, size));
        addView(viewOptionsButton, new LayoutParams(size, size));
    }

    /** An icon button of the chrome's bars: [icon], [label] read aloud, a borderless ripple. */
    public static ImageButton button(Context context, int icon, int label, OnClickListener onClick) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setContentDescription(context.getString(label));
        TypedValue ripple = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
        button.setBackgroundResource(ripple.resourceId);
        button.setOnClickListener(onClick);
        return button;
    }
}
