/*
 * Enumerates NONE plus seven format kinds in declaration order. getEntries returns a list built
 * once from values().
 */
package com.sysafen.ezteditor.core.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OfficeProtectionType {
    NONE, OOXML, DOC, XLS, PPT, ODF, HWP, HWPX;

    private static final EnumEntries<OfficeProtectionType> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<OfficeProtectionType> getEntries() {
        return ENTRIES;
    }
}
