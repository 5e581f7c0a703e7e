/*
 * Binds a string to a fragment action as a no-argument function: selectors 0 to 2 pass it to
 * save-as in XLSX, ODS or PDF, and any other selector passes it to pickTabRender.
 */
package com.sysafen.ezteditor.feature.sheets;

// Runs a fragment action that takes the captured text, picked by selector.
public final class SheetsFragmentStringAction implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final SheetsFragment fragment;
    /**
     * Captured at construction and passed unchanged to whichever method the selector picks.
     */
    public final String text;

    public SheetsFragmentStringAction(SheetsFragment fragment, int selector, String text) {
        this.selector = selector;
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0: SheetsFragment.menuSaveAsXlsx(fragment, text);
                return kotlin.Unit.INSTANCE;
            case 1: SheetsFragment.menuSaveAsOds(fragment, text);
                return kotlin.Unit.INSTANCE;
            case 2: SheetsFragment.menuSaveAsPdf(fragment, text);
                return kotlin.Unit.INSTANCE;
            default: SheetsFragment.pickTabRender(fragment, text);
                return kotlin.Unit.INSTANCE;
        }
    }
}
