package com.sysafen.ezteditor.feature.smartactions;

import reflow.b_2;

public enum SmartCategory {
    READING,
    AI_CONTENT,
    CONVERT_EXPORT,
    SCAN_EXTRACT,
    PDF_FORMS,
    SECURITY_SHARE,
    DATA_PRESENTATION;

    /**
     * Built once from values(); reordering constants changes ordinals and iteration order.
     */
    private static final eo.a_2 entries = b_2.n(values());

    public static eo.a_2 getEntries() {
        return entries;
    }
}
