/*
 * Packages one fragment bar or banner command as a Kotlin Function0. The constructor binds a
 * SheetsFragment and a selector, and invoke() hands the fragment to the static SheetsFragment
 * method that the selector names. Most branches drop that method's result and return
 * kotlin.Unit.INSTANCE. Selectors 21 and 22 instead return what fbarAcceptSuggestion and
 * fbarDismissSuggestions give back. Both fields are final, so one instance can back a listener and
 * run the same method on every call.
 */
package com.sysafen.ezteditor.feature.sheets;

// Runs one of the fragment's bar and banner actions, picked by selector.
public final class SheetsFragmentBarAction implements kotlin.jvm.functions.Function0 {
    /**
     * Read only by invoke(), so its value at construction decides the branch for the instance's
     * whole life.
     */
    public final int selector;
    public final SheetsFragment fragment;

    /**
     * Selectors are positional, so changing a case changes what every existing instance with that
     * number runs.
     */
    public SheetsFragmentBarAction(SheetsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    /**
     * Function0 is used as a raw type, so invoke() returns Object. Every branch yields Unit except
     * 21 and 22.
     */
    @Override
    public final Object invoke() {
        // Pairs such as 5 and 25, or 6 and 26, reach distinct fragment methods; keep each number
        // bound to its own method.
        switch (this.selector) {
            // Each case calls exactly one static method with the bound fragment and ends in
            // return, so no case falls through into the next.
            case 0: SheetsFragment.borderOuter(fragment); return kotlin.Unit.INSTANCE;
            case 1: SheetsFragment.quickbarUnderline(fragment); return kotlin.Unit.INSTANCE;
            case 2: SheetsFragment.borderNone(fragment); return kotlin.Unit.INSTANCE;
            case 3: SheetsFragment.downloadMissingFonts(fragment); return kotlin.Unit.INSTANCE;
            case 4: SheetsFragment.topbarSmart(fragment); return kotlin.Unit.INSTANCE;
            case 5: SheetsFragment.topbarShare(fragment); return kotlin.Unit.INSTANCE;
            case 6: SheetsFragment.topbarToggleMode(fragment); return kotlin.Unit.INSTANCE;
            case 7: SheetsFragment.topbarMenu(fragment); return kotlin.Unit.INSTANCE;
            case 8: SheetsFragment.topbarOpenTools(fragment); return kotlin.Unit.INSTANCE;
            case 9: SheetsFragment.dismissSmartHint(fragment); return kotlin.Unit.INSTANCE;
            case 10: SheetsFragment.quickbarFillColor(fragment); return kotlin.Unit.INSTANCE;
            case 11: SheetsFragment.fontBannerDismiss(fragment); return kotlin.Unit.INSTANCE;
            case 12: SheetsFragment.topbarBack(fragment); return kotlin.Unit.INSTANCE;
            case 13: SheetsFragment.topbarUndo(fragment); return kotlin.Unit.INSTANCE;
            case 14: SheetsFragment.topbarRedo(fragment); return kotlin.Unit.INSTANCE;
            case 15: SheetsFragment.topbarSaveCommit(fragment); return kotlin.Unit.INSTANCE;
            case 16: SheetsFragment.topbarSearch(fragment); return kotlin.Unit.INSTANCE;
            case 17: SheetsFragment.quickbarMerge(fragment); return kotlin.Unit.INSTANCE;
            case 18: SheetsFragment.backSaveAndExit(fragment); return kotlin.Unit.INSTANCE;
            case 19: SheetsFragment.fbarCancelEdit(fragment); return kotlin.Unit.INSTANCE;
            case 20: SheetsFragment.quickbarPercent(fragment); return kotlin.Unit.INSTANCE;
            // Unlike its neighbours, this branch passes back the fragment method's own result, so
            // a caller treating the value as Unit relies on what fbarAcceptSuggestion returns.
            case 21: return SheetsFragment.fbarAcceptSuggestion(fragment);
            case 22: return SheetsFragment.fbarDismissSuggestions(fragment);
            case 23: SheetsFragment.smartActionsOpen(fragment); return kotlin.Unit.INSTANCE;
            case 24: SheetsFragment.quickbarInsertRows(fragment); return kotlin.Unit.INSTANCE;
            case 25: SheetsFragment.shareDocumentAction(fragment); return kotlin.Unit.INSTANCE;
            case 26: SheetsFragment.toggleModeAction(fragment); return kotlin.Unit.INSTANCE;
            // Selectors 27 and above, and negatives, toggle the ribbon.
            default: SheetsFragment.quickbarToggleRibbon(fragment); return kotlin.Unit.INSTANCE;
        }
    }
}
