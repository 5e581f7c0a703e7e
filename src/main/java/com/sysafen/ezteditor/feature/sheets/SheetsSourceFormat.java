/*
 * Names a sheet's source format with the extension getRecentExt reports; XLSX and GENERATED both
 * report xlsx, so the extension alone cannot tell them apart.
 */
package com.sysafen.ezteditor.feature.sheets;

public enum SheetsSourceFormat {
    XLSX("xlsx"),
    LEGACY_XLS("xls"),
    CSV("csv"),
    GENERATED("xlsx");

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final String recentExt;

    SheetsSourceFormat(String recentExt) {
        this.recentExt = recentExt;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final String getRecentExt() {
        return recentExt;
    }
}
