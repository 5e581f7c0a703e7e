/*
 * A one-argument function whose target and input change type with kind. Kind 0 ranks a
 * GridView.Tile through GridView.generationRank. Any other kind treats target as a Context and the
 * input as a FontEntry, and starts a GoogleFontRepository download for a one-element list holding
 * that font's name.
 */
package com.sysafen.ezteditor.feature.sheets;

import android.content.Context;

import com.sysafen.ezteditor.core.common.FontEntry;

import kotlin.jvm.functions.Function1;

public final class SheetsFontTileMapper implements Function1 {

    // Selects which handler is dispatched.
    public final int kind;
    public final Object target;

    @Override // function.UnaryFunction
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // Returns whatever generationRank returns, whereas the other branch always yields
                // Unit.
                return GridView.generationRank((GridView) this.target, (GridView.Tile) value);
            default:
                {
                // The font picker's download action: the font's family from Google Fonts.
                com.sysafen.ezteditor.core.engine.GoogleFontRepository.INSTANCE.download(
                        (Context) this.target, java.util.Collections.singletonList(((FontEntry) value).getName()));
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public SheetsFontTileMapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
