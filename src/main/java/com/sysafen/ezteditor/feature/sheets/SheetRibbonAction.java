/*
 * Wraps one ribbon command as a deferred Action. The constructor fixes a SheetRibbon and an int
 * kind, and invoke() later passes that ribbon to the static SheetRibbon handler the kind selects.
 * The handler's result comes back unchanged. Both fields are final, so one instance runs the same
 * handler on every call.
 */
package com.sysafen.ezteditor.feature.sheets;

import functions.Action;

/**
 * Kind numbers follow no grouping: the alignments sit at 4, 5, 6, 9, 16 and 18, strike is 1, and
 * bold and italic are 22 and 23. Check this switch before reusing a number.
 */
public final class SheetRibbonAction implements Action {

    // Selects which handler is dispatched.
    public final int kind;
    /**
     * The ribbon stored at construction; every handler receives it as its only argument.
     */
    public final SheetRibbon ribbon;

    /**
     * The switch has 24 explicit cases, 0 through 23, plus a default. Each returns the handler's
     * own result, so callers get whatever that SheetRibbon method yields rather than a fixed Unit.
     */
    @Override // function.Action
    public final Object invoke() {
        // Kind 24 and every unlisted value run underline, so a wrong kind changes formatting
        // instead of failing.
        switch (this.kind) {
            case 0:
                return SheetRibbon.fontMenu(this.ribbon);
            case 1:
                return SheetRibbon.strike(this.ribbon);
            case 2:
                return SheetRibbon.textColor(this.ribbon);
            case 3:
                return SheetRibbon.fillColor(this.ribbon);
            case 4:
                return SheetRibbon.alignLeft(this.ribbon);
            case 5:
                return SheetRibbon.alignCenter(this.ribbon);
            case 6:
                return SheetRibbon.alignRight(this.ribbon);
            case 7:
                return SheetRibbon.rowInsert(this.ribbon);
            case 8:
                return SheetRibbon.rowDelete(this.ribbon);
            case 9:
                return SheetRibbon.alignTop(this.ribbon);
            case 10:
                return SheetRibbon.colInsert(this.ribbon);
            case 11:
                return SheetRibbon.colDelete(this.ribbon);
            case 12:
                return SheetRibbon.freeze(this.ribbon);
            case 13:
                return SheetRibbon.incDecimal(this.ribbon);
            case 14:
                return SheetRibbon.decDecimal(this.ribbon);
            case 15:
                return SheetRibbon.fitScreen(this.ribbon);
            case 16:
                return SheetRibbon.alignMiddle(this.ribbon);
            case 17:
                return SheetRibbon.zoom100(this.ribbon);
            case 18:
                return SheetRibbon.alignBottom(this.ribbon);
            case 19:
                return SheetRibbon.wrap(this.ribbon);
            case 20:
                return SheetRibbon.merge(this.ribbon);
            case 21:
                return SheetRibbon.borderMenu(this.ribbon);
            case 22:
                return SheetRibbon.bold(this.ribbon);
            case 23:
                return SheetRibbon.italic(this.ribbon);
            default:
                return SheetRibbon.underline(this.ribbon);
        }
    }

    /**
     * No range check is made on kind, so new SheetRibbonAction(r, 30) is accepted here and only
     * resolves to a handler when invoke() runs.
     */
    public SheetRibbonAction(SheetRibbon ribbon, int kind) {
        this.kind = kind;
        this.ribbon = ribbon;
    }
}
