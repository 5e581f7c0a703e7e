/*
 * Lists the reasons a file selection can be rejected; getEntries exposes the constants in
 * declaration order.
 */
package com.sysafen.ezteditor.feature.tools;

public enum SelectionError {
    EMPTY,
    TOO_MANY,
    SINGLE_ONLY,
    UNSUPPORTED_EXTENSION,
    MIME_MISMATCH,
    UNREADABLE;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
