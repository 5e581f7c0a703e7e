/*
 * Maps each table selection scope to the integer that formatTable takes, returned by
 * getNativeScope. CARET is -1, and CELL through TABLE run from 0 to 3.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.enums.EnumEntries;

public enum TableSelectionScope {
    CARET(-1),
    CELL(0),
    ROW(1),
    COLUMN(2),
    TABLE(3);

    public static EnumEntries getEntries() {
        return entries;
    }

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final int nativeScope;

    TableSelectionScope(int nativeScope) {
        this.nativeScope = nativeScope;
    }

    public final int getNativeScope() {
        return nativeScope;
    }
}
