package com.sysafen.ezteditor.feature.convert;

import app.ui.button.OnButtonCheckedListener;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Serves two toggle groups on f$0; the int given at construction fixes which ConvertFragment
 * handler gets every event.
 */
public final class ToggleCheckListener implements OnButtonCheckedListener {
    public final int $r8$classId;
    public final ConvertFragment f$0;

    public ToggleCheckListener(ConvertFragment convertFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = convertFragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean z) {
        // Only 0 reaches onContentModeChanged; every other value, not just 1, goes to
        // onOcrLanguageChanged.
        switch (this.$r8$classId) {
            case 0:
                ConvertFragment.onContentModeChanged(this.f$0, materialButtonToggleGroup, i, z);
                return;
            default:
                ConvertFragment.onOcrLanguageChanged(this.f$0, materialButtonToggleGroup, i, z);
                return;
        }
    }
}
