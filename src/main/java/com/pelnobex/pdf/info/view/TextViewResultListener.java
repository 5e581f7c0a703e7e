/*
 * String result callback that passes each received text, with the stored TextView, to
 * Dialogs.setResultText for mode 0 or Dialogs.applyResultText for any other mode.
 */
package com.pelnobex.pdf.info.view;

import android.widget.TextView;

import com.pelnobex.android.utils.StringResult;

public final class TextViewResultListener implements StringResult {
    public final int mode;
    public final TextView textView;

    public TextViewResultListener(TextView f, int m) {
        mode = m;
        textView = f;
    }

    @Override
    public final void onResult(String s) {
        switch (mode) {
            case 0:
                Dialogs.setResultText(textView, s);
                return;
            default:
                Dialogs.applyResultText(textView, s);
        }
    }
}
