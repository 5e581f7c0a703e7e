package com.sysafen.ezteditor.feature.editor;

import app.enums.EnumEntries;

import reflow.ReflowUtils;

public enum EditorSourceFormat {
    DOCX,
    TXT,
    LEGACY_DOC,
    UNSAVED;

    /**
     * Entries follow declaration order, so inserting a format shifts positions of those after it.
     */
    private static final EnumEntries $ENTRIES = ReflowUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
