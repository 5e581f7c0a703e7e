/*
 * Source formats for an editor document, including UNSAVED; getEntries returns all four, in
 * declaration order.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum EditorSourceFormat {
    DOCX,
    TXT,
    LEGACY_DOC,
    UNSAVED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
