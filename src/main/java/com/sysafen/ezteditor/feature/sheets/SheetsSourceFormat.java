package com.sysafen.ezteditor.feature.sheets;

public enum SheetsSourceFormat {
    XLSX("xlsx"),
    LEGACY_XLS("xls"),
    CSV("csv"),
    /**
     * GENERATED reuses "xlsx", so recentExt is not unique and cannot be mapped back to one format.
     */
    GENERATED("xlsx");

    private static final eo.a_2 $ENTRIES = su.b_2.n(values());
    private final String recentExt;

    SheetsSourceFormat(String recentExt) {
        this.recentExt = recentExt;
    }

    public static eo.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getRecentExt() {
        return recentExt;
    }
}
