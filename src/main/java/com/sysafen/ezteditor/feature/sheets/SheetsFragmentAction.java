package com.sysafen.ezteditor.feature.sheets;

// Runs one of the fragment's menu and context actions, picked by selector.
public final class SheetsFragmentAction implements kotlin.jvm.functions.Function0 {
    public final int selector;
    public final SheetsFragment fragment;

    /**
     * Selectors are positional, so inserting or reordering cases changes what every existing
     * instance with that number runs.
     */
    public SheetsFragmentAction(SheetsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Numbers 0 to 13 run menu and top bar actions, 14 to 27 are mostly context-menu actions,
        // and 28 adds a sheet.
        switch (this.selector) {
            case 0: return SheetsFragment.menuFindReplace(fragment);
            case 1: return SheetsFragment.menuGoToPrompt(fragment);
            case 2: return SheetsFragment.menuSmartActions(fragment);
            case 3: return SheetsFragment.menuPrint(fragment);
            case 4: return SheetsFragment.menuUndo(fragment);
            case 5: return SheetsFragment.menuRedo(fragment);
            case 6: return SheetsFragment.menuOpenFile(fragment);
            case 7: return SheetsFragment.menuNewDoc(fragment);
            case 8: return SheetsFragment.menuSave(fragment);
            case 9: return SheetsFragment.menuSaveAs(fragment);
            case 10: return SheetsFragment.menuProtection(fragment);
            case 11: return SheetsFragment.topbarSmartActions(fragment);
            case 12: return SheetsFragment.topbarSave(fragment);
            case 13: return SheetsFragment.topbarOpenFind(fragment);
            case 14: return SheetsFragment.contextFormatCells(fragment);
            case 15: return SheetsFragment.contextCopy(fragment);
            case 16: return SheetsFragment.contextDeleteRows(fragment);
            case 17: return SheetsFragment.contextMerge(fragment);
            case 18: return SheetsFragment.contextCut(fragment);
            case 19: return SheetsFragment.contextCopyOnly(fragment);
            case 20: return SheetsFragment.contextPaste(fragment);
            case 21: return SheetsFragment.contextPasteSystem(fragment);
            case 22: return SheetsFragment.contextSortAscending(fragment);
            case 23: return SheetsFragment.contextSortDescending(fragment);
            case 24: return SheetsFragment.contextClearContents(fragment);
            case 25: return SheetsFragment.quickbarItalic(fragment);
            case 26: return SheetsFragment.contextClearFormats(fragment);
            case 27: return SheetsFragment.contextInsertRows(fragment);
            case 28: return SheetsFragment.tabAddSheet(fragment);
            // Selectors 29 and above, and negatives, apply all borders.
            default: return SheetsFragment.borderAll(fragment);
        }
    }
}
