/*
 * Enumerates the tool categories with ALL first; getEntries returns them in declaration order.
 */
package com.sysafen.ezteditor.feature.tools;

public enum ToolCategory {
    ALL,
    PDF,
    OFFICE,
    HANCOM,
    ODF;

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
