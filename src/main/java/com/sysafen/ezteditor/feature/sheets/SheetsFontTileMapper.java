package com.sysafen.ezteditor.feature.sheets;

import android.content.Context;

import com.sysafen.ezteditor.core.common.FontEntry;

import kotlin.jvm.functions.Function1;

/**
 * Kind 0 expects a GridView target and a GridView.Tile value. Any other kind expects a Context and
 * a FontEntry, and a mismatch throws ClassCastException.
 */
public final class SheetsFontTileMapper implements Function1 {

    // Selects which handler is dispatched.
    public final int kind;
    public final Object target;

    @Override // function.UnaryFunction
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return GridView.generationRank((GridView) this.target, (GridView.Tile) value);
            default:
                return SheetsFragment.downloadFontEntry((Context) this.target, (FontEntry) value);
        }
    }

    public SheetsFontTileMapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
