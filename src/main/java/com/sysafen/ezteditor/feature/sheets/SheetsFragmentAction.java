/*
 * Packs the no-argument SheetsFragment actions used by the menus, top bar, quick bar, context menu
 * and tab strip into one Function0, so each caller builds an instance with the number of the
 * action it needs and the fragment it acts on. invoke forwards to the matching static
 * SheetsFragment method and returns Unit. Because the numbers are positional, reordering or
 * reusing them changes what callers run.
 */
package com.sysafen.ezteditor.feature.sheets;

// Runs one of the fragment's menu and context actions, picked by selector.
public final class SheetsFragmentAction implements kotlin.jvm.functions.Function0 {
    /**
     * Fixed at construction; values 0 to 28 each name one action and any other value runs
     * borderAll.
     */
    public final int selector;
    /**
     * The fragment each action is applied to, passed as the first argument of every static call.
     */
    public final SheetsFragment fragment;

    public SheetsFragmentAction(SheetsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Numbers 0 to 13 run menu and top bar actions, 14 to 27 are mostly context-menu actions,
        // and 28 adds a sheet. 3 (once menuPrint) is the menu's statistics row and 14 (once
        // contextFormatCells) the quick bar's bold: the screen has no print or format-cells entry,
        // and these are its two lambdas no other table runs.
        switch (this.selector) {
            case 0: SheetsFragment.menuFindReplace(fragment); return kotlin.Unit.INSTANCE;
            case 1: SheetsFragment.menuGoToPrompt(fragment); return kotlin.Unit.INSTANCE;
            case 2: SheetsFragment.menuSmartActions(fragment); return kotlin.Unit.INSTANCE;
            case 3: SheetsFragment.menuStats(fragment); return kotlin.Unit.INSTANCE;
            case 4: SheetsFragment.menuUndo(fragment); return kotlin.Unit.INSTANCE;
            case 5: SheetsFragment.menuRedo(fragment); return kotlin.Unit.INSTANCE;
            case 6: SheetsFragment.menuOpenFile(fragment); return kotlin.Unit.INSTANCE;
            case 7: SheetsFragment.menuNewDoc(fragment); return kotlin.Unit.INSTANCE;
            case 8: SheetsFragment.menuSave(fragment); return kotlin.Unit.INSTANCE;
            case 9: SheetsFragment.menuSaveAs(fragment); return kotlin.Unit.INSTANCE;
            case 10: SheetsFragment.menuProtection(fragment); return kotlin.Unit.INSTANCE;
            case 11: SheetsFragment.topbarSmartActions(fragment); return kotlin.Unit.INSTANCE;
            case 12: SheetsFragment.topbarSave(fragment); return kotlin.Unit.INSTANCE;
            case 13: SheetsFragment.topbarOpenFind(fragment); return kotlin.Unit.INSTANCE;
            // The quick bar's bold sits among the context actions, while italic is 25, so the two
            // formatting toggles are not adjacent numbers.
            case 14: SheetsFragment.quickbarBold(fragment); return kotlin.Unit.INSTANCE;
            // 15 and 19 both copy but call different methods, contextCopy and contextCopyOnly, so
            // the two numbers are not interchangeable.
            case 15: SheetsFragment.contextCopy(fragment); return kotlin.Unit.INSTANCE;
            case 16: SheetsFragment.contextDeleteRows(fragment); return kotlin.Unit.INSTANCE;
            case 17: SheetsFragment.contextMerge(fragment); return kotlin.Unit.INSTANCE;
            case 18: SheetsFragment.contextCut(fragment); return kotlin.Unit.INSTANCE;
            case 19: SheetsFragment.contextCopyOnly(fragment); return kotlin.Unit.INSTANCE;
            case 20: SheetsFragment.contextPaste(fragment); return kotlin.Unit.INSTANCE;
            case 21: SheetsFragment.contextPasteSystem(fragment); return kotlin.Unit.INSTANCE;
            case 22: SheetsFragment.contextSortAscending(fragment); return kotlin.Unit.INSTANCE;
            case 23: SheetsFragment.contextSortDescending(fragment); return kotlin.Unit.INSTANCE;
            case 24: SheetsFragment.contextClearContents(fragment); return kotlin.Unit.INSTANCE;
            case 25: SheetsFragment.quickbarItalic(fragment); return kotlin.Unit.INSTANCE;
            case 26: SheetsFragment.contextClearFormats(fragment); return kotlin.Unit.INSTANCE;
            case 27: SheetsFragment.contextInsertRows(fragment); return kotlin.Unit.INSTANCE;
            // 28 is the last numbered action; anything past it, or below 0, lands on the default.
            case 28: SheetsFragment.tabAddSheet(fragment); return kotlin.Unit.INSTANCE;
            // An out-of-range selector does not do nothing here: it runs borderAll.
            default: SheetsFragment.borderAll(fragment); return kotlin.Unit.INSTANCE;
        }
    }
}
