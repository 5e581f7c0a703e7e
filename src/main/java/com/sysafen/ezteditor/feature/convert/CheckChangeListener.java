/*
 * Forwards each switch's checked-state change to one of three static ConvertFragment handlers,
 * picking the handler by the selector stored when the listener was built.
 */
package com.sysafen.ezteditor.feature.convert;

import android.widget.CompoundButton;

/**
 * Shared by several switches on the fragment; arguments pass unchanged to a static ConvertFragment handler.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int selector;
    public final ConvertFragment fragment;

    public CheckChangeListener(ConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Selector 0 goes to header/footer and 1 to tables; any other value, such as 2 or a
        // negative, falls to the OCR handler.
        switch (this.selector) {
            case 0:
                ConvertFragment.onKeepHeaderFooterChanged(this.fragment, compoundButton, isChecked);
                return;
            case 1:
                ConvertFragment.onKeepTablesChanged(this.fragment, compoundButton, isChecked);
                return;
            default:
                ConvertFragment.onOcrEnabledChanged(this.fragment, compoundButton, isChecked);
                return;
        }
    }
}
