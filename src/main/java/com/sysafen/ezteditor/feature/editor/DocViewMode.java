/*
 * Two document view modes, PRINT and REFLOW; getEntries returns both, in declaration order, from a
 * list built once.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DocViewMode {
    PRINT,
    REFLOW;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
