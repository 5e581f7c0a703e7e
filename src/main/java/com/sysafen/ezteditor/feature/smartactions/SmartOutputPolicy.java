package com.sysafen.ezteditor.feature.smartactions;

import entries.EnumEntryList;
import reflow.ReflowUtils;

/** Output policy for Smart Actions. */
public enum SmartOutputPolicy {

    SESSION,
    NEW_FILE,
    COPY,
    IN_PLACE_OPTIONAL,
    REPORT;

    /**
     * Built once from values() when the class loads, so getEntries always returns the same list,
     * in declaration order. Reordering constants changes that order and each ordinal().
     */
    private static final EnumEntryList $ENTRIES = ReflowUtils.createEnumDescriptor(values());

    public static EnumEntryList getEntries() {
        return $ENTRIES;
    }
}
