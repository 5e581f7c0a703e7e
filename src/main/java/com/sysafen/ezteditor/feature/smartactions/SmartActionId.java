package com.sysafen.ezteditor.feature.smartactions;

import reflow.b_2;

/**
 * Ordinals follow declaration order; inserting a constant shifts every later one, breaking
 * anything stored by ordinal.
 */
public enum SmartActionId {
    READ_ALOUD,
    TRANSLATE,
    SUMMARY,
    CHAT_DOCUMENT,
    OUTLINE,
    PROOFREAD,
    EXPORT_PDF,
    OCR,
    EXTRACT_TABLES,
    SEARCHABLE_PDF,
    COMPRESS,
    FILL_FORM,
    SIGN,
    PROTECT,
    SANITIZE,
    ACCESSIBILITY,
    ATS,
    MODERNIZE,
    COMPATIBILITY,
    CLEAN_DATA,
    CREATE_CHART,
    OPTIMIZE_SLIDES,
    SPEAKER_NOTES,
    CROP_IMAGE;

    private static final eo.a_2 entries = b_2.n(values());

    public static eo.a_2 getEntries() {
        return entries;
    }
}
