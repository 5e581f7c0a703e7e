/*
 * Packs the editor fragment's no-argument commands into a single Function0 type. Each instance
 * holds the fragment and a fixed kind, and invoke dispatches to one static EditorFragment handler.
 * It then returns Unit, so the object fits wherever a Kotlin () -> Unit is expected. Because kind
 * is set only at construction, a given instance always runs the same command.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.jvm.functions.Function0;
// Runs one of the fragment's actions, chosen by kind.
public final class EditorFragmentGetter implements Function0 {
    public final EditorFragment fragment;
    public final int kind;

    /**
     * Keeps a strong reference to the fragment, so while this callback is stored somewhere the
     * fragment stays reachable.
     */
    public EditorFragmentGetter(EditorFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // Kinds 0-28 each map to exactly one handler. Any other value, negatives included, runs
        // smartToolsFromMenu, so an out-of-range kind fails silently rather than throwing. A new
        // handler needs its own case and a kind not used above.
        switch (kind) {
            // Kinds 0 and 1 are the table bar's insert and style commands; the individual table
            // styles sit separately at kinds 16-20.
            case 0:
                EditorFragment.tableBarInsert(fragment);
                return kotlin.Unit.INSTANCE;
            case 1:
                EditorFragment.tableBarStyle(fragment);
                return kotlin.Unit.INSTANCE;
            // Horizontal alignment is kinds 2-4 (left, center, right), while vertical alignment
            // sits at 23-25, so kinds on one topic are not always contiguous.
            case 2:
                EditorFragment.tableAlignLeft(fragment);
                return kotlin.Unit.INSTANCE;
            case 3:
                EditorFragment.tableAlignCenter(fragment);
                return kotlin.Unit.INSTANCE;
            case 4:
                EditorFragment.tableAlignRight(fragment);
                return kotlin.Unit.INSTANCE;
            // Kinds 5-11 are the table menu's structural edits: three deletions, then row
            // insertion above and below, then column insertion left and right.
            case 5:
                EditorFragment.tableMenuDeleteRow(fragment);
                return kotlin.Unit.INSTANCE;
            case 6:
                EditorFragment.tableMenuDeleteColumn(fragment);
                return kotlin.Unit.INSTANCE;
            case 7:
                EditorFragment.tableMenuDeleteTable(fragment);
                return kotlin.Unit.INSTANCE;
            case 8:
                EditorFragment.tableMenuRowAbove(fragment);
                return kotlin.Unit.INSTANCE;
            case 9:
                EditorFragment.tableMenuRowBelow(fragment);
                return kotlin.Unit.INSTANCE;
            case 10:
                EditorFragment.tableMenuColumnLeft(fragment);
                return kotlin.Unit.INSTANCE;
            case 11:
                EditorFragment.tableMenuColumnRight(fragment);
                return kotlin.Unit.INSTANCE;
            // Selection kinds 12-15 follow the same cell, row, column, table order as
            // TableSelectionScope's CELL to TABLE.
            case 12:
                EditorFragment.tableSelectCell(fragment);
                return kotlin.Unit.INSTANCE;
            case 13:
                EditorFragment.tableSelectRow(fragment);
                return kotlin.Unit.INSTANCE;
            case 14:
                EditorFragment.tableSelectColumn(fragment);
                return kotlin.Unit.INSTANCE;
            case 15:
                EditorFragment.tableSelectAll(fragment);
                return kotlin.Unit.INSTANCE;
            case 16:
                EditorFragment.tableStylePlain(fragment);
                return kotlin.Unit.INSTANCE;
            case 17:
                EditorFragment.tableStyleGrid(fragment);
                return kotlin.Unit.INSTANCE;
            case 18:
                EditorFragment.tableStyleHeader(fragment);
                return kotlin.Unit.INSTANCE;
            case 19:
                EditorFragment.tableStyleBanded(fragment);
                return kotlin.Unit.INSTANCE;
            case 20:
                EditorFragment.tableStyleAccent(fragment);
                return kotlin.Unit.INSTANCE;
            // Kinds 21 and 22 are not table commands; they switch the document between print and
            // reflow views.
            case 21:
                EditorFragment.viewAsPrint(fragment);
                return kotlin.Unit.INSTANCE;
            case 22:
                EditorFragment.viewAsReflow(fragment);
                return kotlin.Unit.INSTANCE;
            case 23:
                EditorFragment.tableAlignTop(fragment);
                return kotlin.Unit.INSTANCE;
            case 24:
                EditorFragment.tableAlignMiddle(fragment);
                return kotlin.Unit.INSTANCE;
            case 25:
                EditorFragment.tableAlignBottom(fragment);
                return kotlin.Unit.INSTANCE;
            case 26:
                EditorFragment.tableFill(fragment);
                return kotlin.Unit.INSTANCE;
            case 27:
                EditorFragment.tableVerticalAlignMenu(fragment);
                return kotlin.Unit.INSTANCE;
            // 28 is the highest explicit kind, so passing 29 today lands in the default.
            case 28:
                EditorFragment.tableClearFormat(fragment);
                return kotlin.Unit.INSTANCE;
            default:
                EditorFragment.smartToolsFromMenu(fragment);
                return kotlin.Unit.INSTANCE;
        }
    }
}
