package com.sysafen.ezteditor.feature.smartactions;

import reflow.b_2;

public enum SmartCapability {
    LOCAL,
    CLOUD,
    HYBRID;

    /**
     * Built once from values(); reordering constants changes ordinals and iteration order.
     */
    private static final eo.a_2 entries = b_2.n(values());

    public static eo.a_2 getEntries() {
        return entries;
    }
}
