/*
 * Enumerates the file types an AI feature can act on, each with a lowercase string from
 * getEventValue. getEntries returns the Kotlin entries list, built once from values().
 */
package com.sysafen.ezteditor.core.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiFeatureFileType {
    PDF("pdf"), DOCX("docx");

    private static final EnumEntries<AiFeatureFileType> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String eventValue;

    AiFeatureFileType(String eventValue) {
        this.eventValue = eventValue;
    }

    public static EnumEntries<AiFeatureFileType> getEntries() {
        return ENTRIES;
    }

    public final String getEventValue() {
        return this.eventValue;
    }
}
