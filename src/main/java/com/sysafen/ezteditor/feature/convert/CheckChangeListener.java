package com.sysafen.ezteditor.feature.convert;

import android.widget.CompoundButton;

/**
 * Shared by several switches on f$0; arguments pass unchanged to a static ConvertFragment handler.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int $r8$classId;
    public final ConvertFragment f$0;

    public CheckChangeListener(ConvertFragment convertFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = convertFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // 0 is header/footer and 1 is tables; any other value, including negatives, falls through
        // to onOcrEnabledChanged.
        switch (this.$r8$classId) {
            case 0:
                ConvertFragment.onKeepHeaderFooterChanged(this.f$0, compoundButton, z);
                return;
            case 1:
                ConvertFragment.onKeepTablesChanged(this.f$0, compoundButton, z);
                return;
            default:
                ConvertFragment.onOcrEnabledChanged(this.f$0, compoundButton, z);
                return;
        }
    }
}
