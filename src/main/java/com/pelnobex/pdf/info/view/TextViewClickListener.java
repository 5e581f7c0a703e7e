/*
 * Click listener that forwards a stored String and TextView, plus the clicked view, to one of two
 * Dialogs handlers. Mode 0 selects onTextViewClick; any other value selects onTextViewActionClick.
 */
package com.pelnobex.pdf.info.view;

import android.view.View;
import android.widget.TextView;

public final class TextViewClickListener implements View.OnClickListener {
    public final int mode;
    public final String text;
    public final TextView textView;

    public TextViewClickListener(TextView f, int m, String t) {
        mode = m;
        text = t;
        textView = f;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                Dialogs.onTextViewClick(text, textView, v);
                return;
            default:
                Dialogs.onTextViewActionClick(text, textView, v);
        }
    }
}
