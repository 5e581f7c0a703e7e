/*
 * Identifies the 24 smart actions, from reading and AI text tools through PDF, form, security,
 * data and slide work to image cropping.
 */
package com.sysafen.ezteditor.feature.smartactions;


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

    /**
     * entries wraps values() once, so getEntries returns the same list on every call, and ordinals
     * follow declaration order, which means reordering the constants changes them.
     */
    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
