/*
 * Exposes two FontPickerSheet.Adapter operations as one-argument functions over a FontEntry: mode
 * 0 returns matchesQuery's result and any other mode returns resolveEntry's. The argument is cast
 * to FontEntry, so any other type fails.
 */
package com.sysafen.ezteditor.core.ui;

import com.sysafen.ezteditor.core.common.FontEntry;

import kotlin.jvm.functions.Function1;

public final class FontAdapterCallback implements Function1 {

    public final FontPickerSheet.Adapter adapter;
    // Selects which adapter call invoke() makes
    public final int mode;

    public FontAdapterCallback(FontPickerSheet.Adapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final Object invoke(Object entry) {
        switch (mode) {
            case 0: return FontPickerSheet.Adapter.matchesQuery(adapter, (FontEntry) entry);
            default: return FontPickerSheet.Adapter.resolveEntry(adapter, (FontEntry) entry);
        }
    }
}
