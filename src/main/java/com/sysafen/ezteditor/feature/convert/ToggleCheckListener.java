/*
 * Forwards toggle-group check events to one of two static ConvertFragment handlers, passing the
 * group, the checked button id and the new state through unchanged.
 */
package com.sysafen.ezteditor.feature.convert;

import app.ui.button.OnButtonCheckedListener;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Serves two toggle groups on the fragment; the int given at construction fixes which ConvertFragment
 * handler gets every event.
 */
public final class ToggleCheckListener implements OnButtonCheckedListener {
    public final int selector;
    public final ConvertFragment fragment;

    public ToggleCheckListener(ConvertFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        // Only selector 0 reaches the content-mode handler; 1 or any other value goes to the OCR
        // language handler.
        switch (this.selector) {
            case 0:
                // Each branch returns right after its call, so an event never reaches the other
                // handler.
                ConvertFragment.onContentModeChanged(this.fragment, materialButtonToggleGroup, checkedId, isChecked);
                return;
            default:
                ConvertFragment.onOcrLanguageChanged(this.fragment, materialButtonToggleGroup, checkedId, isChecked);
                return;
        }
    }
}
