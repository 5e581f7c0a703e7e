package com.sysafen.ezteditor.feature.smartactions;

import reflow.b_2;

public enum DocxAiExchangeStage {
    TEXT_EXTRACTED,
    REQUEST_STARTED,
    RESPONSE_VALIDATED,
    REPLACEMENTS_APPLIED,
    OUTPUT_VERIFIED;

    /**
     * Declaration order sets ordinal(), so reordering stages changes any ordinal comparison.
     */
    private static final eo.a_2 entries = b_2.n(values());

    public static eo.a_2 getEntries() {
        return entries;
    }
}
