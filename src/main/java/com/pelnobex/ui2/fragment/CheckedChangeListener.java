package com.pelnobex.ui2.fragment;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Check-box listener of the PDF export options sheet (imagetopdf.ConvertOptionsDialog). Kind 3,
 * the "secure PDF" box: the password field (a TextInputLayout) shows while the box is checked and
 * hides when it is cleared.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public CheckedChangeListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 3) {
            ((View) target).setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }
}
