package com.sysafen.ezteditor.feature.editor;

import app.enums.EnumEntries;

import reflow.ReflowUtils;

public enum DocViewMode {
    PRINT,
    REFLOW;

    /**
     * Entries are built once from values(), so adding or reordering constants changes getEntries
     * order.
     */
    private static final EnumEntries $ENTRIES = ReflowUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
