package com.sysafen.ezteditor.feature.smartactions;

import reflow.b_2;

public enum AiPremiumFeature {
    SUMMARY,
    TRANSLATE,
    PROOFREAD,
    CHAT_DOCUMENT;

    /**
     * Built once from values(); declaration order sets ordinals and iteration order.
     */
    private static final eo.a_2 entries = b_2.n(values());

    public static eo.a_2 getEntries() {
        return entries;
    }
}
