/*
 * Five output policies for a smart action; getEntries returns them in declaration order as a
 * Kotlin EnumEntries list, built once.
 */
package com.sysafen.ezteditor.feature.smartactions;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/** Output policy for Smart Actions. */
public enum SmartOutputPolicy {

    SESSION,
    NEW_FILE,
    COPY,
    IN_PLACE_OPTIONAL,
    REPORT;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
