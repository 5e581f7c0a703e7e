/*
 * Routes a two-argument callback to one of five SheetsFragment fbar handlers chosen by kind. Kinds
 * 0 and 3 take a String and a Boolean, while 1, 2 and every other kind take a String and an
 * Integer.
 */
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
                SheetsFragment.fbarCommit(this.fragment, (String) first, ((Boolean) second).booleanValue());
                return kotlin.Unit.INSTANCE;
            case 1:
                // The handler takes the Integer before the String, so the arguments are swapped
                // here while the caller still passes the String first.
                SheetsFragment.fbarMirrorText(this.fragment, ((Integer) second).intValue(), (String) first);
                return kotlin.Unit.INSTANCE;
            case 2:
                SheetsFragment.fbarBeginEdit(this.fragment, ((Integer) second).intValue(), (String) first);
                return kotlin.Unit.INSTANCE;
            case 3:
                // Uses the same argument types as kind 0 but calls a different handler,
                // fbarCommitText.
                SheetsFragment.fbarCommitText(this.fragment, (String) first, ((Boolean) second).booleanValue());
                return kotlin.Unit.INSTANCE;
            default:
                SheetsFragment.fbarMirrorTextBar(this.fragment, ((Integer) second).intValue(), (String) first);
                return kotlin.Unit.INSTANCE;
        }
    }

    public SheetsFragmentBiFunction(SheetsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
