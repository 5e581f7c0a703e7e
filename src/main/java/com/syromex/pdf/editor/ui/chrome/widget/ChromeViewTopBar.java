package com.syromex.pdf.editor.ui.chrome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.synedor.documentreader.wordoffice.R;

/**
 * Top bar of the viewer in reading mode. Its buttons are laid out by the chrome layout or added
 * by the mode controller; the bar gives them the chrome's background and a row to sit in, and
 * the chrome layout pads it below the status bar.
 */
public class ChromeViewTopBar extends LinearLayout {

    public ChromeViewTopBar(Context context) {
        this(context, null);
    }

    public ChromeViewTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.chrome_surface_1));
    }
}
