package com.sysafen.ezteditor.feature.sheets;

import functions.BinaryFunction;

public final class SheetsFragmentBiFunction implements BinaryFunction {

    // Selects which handler is dispatched.
    public final int kind;
    public final SheetsFragment fragment;

    @Override // function.BinaryFunction
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 0:
                return SheetsFragment.fbarCommit(this.fragment, (String) first, ((Boolean) second).booleanValue());
            case 1:
                return SheetsFragment.fbarMirrorText(this.fragment, ((Integer) second).intValue(), (String) first);
            case 2:
                return SheetsFragment.fbarBeginEdit(this.fragment, ((Integer) second).intValue(), (String) first);
            case 3:
                return SheetsFragment.fbarCommitText(this.fragment, (String) first, ((Boolean) second).booleanValue());
            default:
                return SheetsFragment.fbarMirrorTextBar(this.fragment, ((Integer) second).intValue(), (String) first);
        }
    }

    public SheetsFragmentBiFunction(SheetsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
