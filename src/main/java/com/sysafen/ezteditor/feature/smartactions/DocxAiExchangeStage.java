/*
 * Names the stages of a DOCX AI exchange, declared in this order: text extracted, request started,
 * response validated, replacements applied, output verified.
 */
package com.sysafen.ezteditor.feature.smartactions;


public enum DocxAiExchangeStage {
    TEXT_EXTRACTED,
    REQUEST_STARTED,
    RESPONSE_VALIDATED,
    REPLACEMENTS_APPLIED,
    OUTPUT_VERIFIED;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
