package com.sysafen.ezteditor.feature.sheets;

import com.sysafen.ezteditor.core.common.FontEntry;

import functions.Action;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0 expects a Function1 owner and a FontEntry argument. Otherwise it expects a
 * SheetRibbon owner and a String argument, and a mismatch throws ClassCastException.
 */
public final class SheetDialogSupplier implements Action {
    public final Object argument;

    // Selects which handler is dispatched.
    public final int kind;
    public final Object owner;

    @Override // function.Action
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ((Function1) this.owner).invoke((FontEntry) this.argument); // SheetDialogs.fontPicker's row: onPick(f)
            default:
                return SheetRibbon.numFmt((SheetRibbon) this.owner, (String) this.argument);
        }
    }

    /**
     * Kind is the first constructor parameter here, unlike the sibling classes, which take it
     * last.
     */
    public SheetDialogSupplier(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }
}
