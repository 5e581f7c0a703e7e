package com.sysafen.ezteditor.feature.sheets;

// Runs one of the fragment's bar and banner actions, picked by selector.
public final class SheetsFragmentGetter implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final SheetsFragment fragment;

    /**
     * Selectors are positional, so changing a case changes what every existing instance with that
     * number runs.
     */
    public SheetsFragmentGetter(SheetsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Pairs such as 5 and 25, or 6 and 26, reach distinct fragment methods; keep each number
        // bound to its own method.
        switch (this.selector) {
            case 0: return SheetsFragment.borderOuter(fragment);
            case 1: return SheetsFragment.quickbarUnderline(fragment);
            case 2: return SheetsFragment.borderNone(fragment);
            case 3: return SheetsFragment.downloadMissingFonts(fragment);
            case 4: return SheetsFragment.topbarSmart(fragment);
            case 5: return SheetsFragment.topbarShare(fragment);
            case 6: return SheetsFragment.topbarToggleMode(fragment);
            case 7: return SheetsFragment.topbarMenu(fragment);
            case 8: return SheetsFragment.topbarOpenTools(fragment);
            case 9: return SheetsFragment.dismissSmartHint(fragment);
            case 10: return SheetsFragment.quickbarFillColor(fragment);
            case 11: return SheetsFragment.fontBannerDismiss(fragment);
            case 12: return SheetsFragment.topbarBack(fragment);
            case 13: return SheetsFragment.topbarUndo(fragment);
            case 14: return SheetsFragment.topbarRedo(fragment);
            case 15: return SheetsFragment.topbarSaveCommit(fragment);
            case 16: return SheetsFragment.topbarSearch(fragment);
            case 17: return SheetsFragment.quickbarMerge(fragment);
            case 18: return SheetsFragment.backSaveAndExit(fragment);
            case 19: return SheetsFragment.fbarCancelEdit(fragment);
            case 20: return SheetsFragment.quickbarPercent(fragment);
            case 21: return SheetsFragment.fbarAcceptSuggestion(fragment);
            case 22: return SheetsFragment.fbarDismissSuggestions(fragment);
            case 23: return SheetsFragment.smartActionsOpen(fragment);
            case 24: return SheetsFragment.quickbarInsertRows(fragment);
            case 25: return SheetsFragment.shareDocumentAction(fragment);
            case 26: return SheetsFragment.toggleModeAction(fragment);
            // Selectors 27 and above, and negatives, toggle the ribbon.
            default: return SheetsFragment.quickbarToggleRibbon(fragment);
        }
    }
}
