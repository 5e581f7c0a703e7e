package com.sysafen.ezteditor.feature.editor;

import app.enums.EnumEntries;

import reflow.ReflowUtils;

public enum EditorMode {
    READ,
    EDIT;

    /**
     * Built once from values(); constant order defines the entries order returned by getEntries.
     */
    private static final EnumEntries $ENTRIES = ReflowUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
