/*
 * Feeds one argument into a SheetsFragment method as a Function1: Integer colours, tab indexes and
 * suggestion moves, or strings for go-to and clipboard copy. Most branches return Unit; only
 * selector 5 returns the fragment's own result.
 */
package com.sysafen.ezteditor.feature.sheets;

// Passes a value to one of the fragment's handlers, picked by selector.
public final class SheetsFragmentValueHandler implements kotlin.jvm.functions.Function1 {
    public final int selector;
    public final SheetsFragment fragment;

    public SheetsFragmentValueHandler(SheetsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.selector) {
            // The colour branches pass the Integer as it is, while the tab and suggestion branches
            // call intValue, which throws on a null value.
            case 0: SheetsFragment.applyFillColor(fragment, (Integer) value); return kotlin.Unit.INSTANCE;
            case 1: SheetsFragment.applyTextColor(fragment, (Integer) value); return kotlin.Unit.INSTANCE;
            case 2: SheetsFragment.tabSelect(fragment, ((Integer) value).intValue()); return kotlin.Unit.INSTANCE;
            case 3: SheetsFragment.tabMenuShow(fragment, ((Integer) value).intValue()); return kotlin.Unit.INSTANCE;
            case 4: SheetsFragment.menuGoTo(fragment, (String) value); return kotlin.Unit.INSTANCE;
            // Returns whatever fbarMoveSuggestion returns instead of Unit, so the caller can read
            // it.
            case 5: return SheetsFragment.fbarMoveSuggestion(fragment, ((Integer) value).intValue());
            default: SheetsFragment.copyToClipboard(fragment, (String) value); return kotlin.Unit.INSTANCE;
        }
    }
}
