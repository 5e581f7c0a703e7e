package com.sysafen.ezteditor.feature.editor;

import app.enums.EnumEntries;

import reflow.ReflowUtils;

public enum ProofreadDecision {
    PENDING,
    ACCEPTED,
    IGNORED;

    /**
     * Entries come from values() once, so the order of PENDING, ACCEPTED and IGNORED is the
     * entries order.
     */
    private static final EnumEntries $ENTRIES = ReflowUtils.entriesOf(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
