package com.sysafen.ezteditor.feature.tools;

public enum ToolCategory {
    ALL,
    PDF,
    OFFICE,
    HANCOM,
    ODF;

    /**
     * Built once from values() when the class loads; later changes never apply.
     */
    private static final eo.a_2 ENTRIES = su.b_2.n(values());

    public static eo.a_2 getEntries() {
        return ENTRIES;
    }
}
