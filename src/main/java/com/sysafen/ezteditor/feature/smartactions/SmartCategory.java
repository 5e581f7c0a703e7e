/*
 * Holds the seven smart action categories, running from reading and AI content through conversion,
 * scanning, PDF forms and sharing to data and presentations.
 */
package com.sysafen.ezteditor.feature.smartactions;


public enum SmartCategory {
    READING,
    AI_CONTENT,
    CONVERT_EXPORT,
    SCAN_EXTRACT,
    PDF_FORMS,
    SECURITY_SHARE,
    DATA_PRESENTATION;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return entries;
    }
}
