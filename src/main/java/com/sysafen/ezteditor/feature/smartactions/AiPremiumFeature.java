/*
 * Lists the four AI features that AiPremiumAccessController checks and claims daily free uses
 * against, one value per feature.
 */
package com.sysafen.ezteditor.feature.smartactions;


public enum AiPremiumFeature {
    SUMMARY,
    TRANSLATE,
    PROOFREAD,
    CHAT_DOCUMENT;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
