/*
 * Holds the five navigation items, edit, read, smart, tools and share, and getEntries exposes them
 * as an EnumEntries list built once.
 */
package com.sysafen.ezteditor.feature.smartactions;


public enum SmartNavItem {
    EDIT,
    READ,
    SMART,
    TOOLS,
    SHARE;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
