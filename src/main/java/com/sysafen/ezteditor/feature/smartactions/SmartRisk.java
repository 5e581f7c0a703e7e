/*
 * Three risk levels for one smart action; getEntries returns them in declaration order, built once
 * from values().
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Risk classification for one smart action. */
public enum SmartRisk {

    LOW,
    REVIEW,
    SENSITIVE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
