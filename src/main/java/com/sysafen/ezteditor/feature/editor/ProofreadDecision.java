/*
 * Three states for a proofreading suggestion, PENDING, ACCEPTED and IGNORED; getEntries lists them
 * in declaration order.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ProofreadDecision {
    PENDING,
    ACCEPTED,
    IGNORED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
