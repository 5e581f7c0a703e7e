/*
 * Four states of table analysis; getEntries hands back a single list built once from values() when
 * the class initializes.
 */
package com.sysafen.ezteditor.feature.convert;

import app.enums.EnumEntries;
import app.enums.EnumEntriesList;

public enum TableAnalysisStatus {
    IDLE,
    RUNNING,
    READY,
    ERROR;

    private static final EnumEntries $ENTRIES = new EnumEntriesList<>(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
