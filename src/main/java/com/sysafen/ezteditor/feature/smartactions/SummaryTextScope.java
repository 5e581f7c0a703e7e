package com.sysafen.ezteditor.feature.smartactions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * The text source a summary request covers.
 */
public enum SummaryTextScope {

    /** The summary covers the whole document. */
    ENTIRE_DOCUMENT,

    /** The summary covers only the text that was available. */
    AVAILABLE_TEXT;

    /**
     * Built once from values() when the class loads, so every caller of getEntries gets the same
     * list. Its order follows the declaration order above.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
