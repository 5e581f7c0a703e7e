package com.sysafen.ezteditor.feature.tools;

/**
 * ENTRIES is computed once at class load from values() and never recomputed.
 */
public enum ContentSignature {
    PDF,
    ZIP,
    OLE_COMPOUND,
    TEXT,
    UNKNOWN;

    /**
     * Adding or reordering constants changes the list getEntries returns.
     */
    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
