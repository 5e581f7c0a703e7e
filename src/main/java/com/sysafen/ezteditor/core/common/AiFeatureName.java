/*
 * Enumerates four AI features, each with a lowercase string returned by getEventValue. getEntries
 * exposes a Kotlin EnumEntries list, created once from values() in declaration order.
 */
package com.sysafen.ezteditor.core.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AiFeatureName {
    CHECK_SPELL("check_spell"), TRANSLATE("translate"), CHAT("chat"), SUMMARIZE("summarize");

    private static final EnumEntries<AiFeatureName> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final String eventValue;

    AiFeatureName(String eventValue) {
        this.eventValue = eventValue;
    }

    public static EnumEntries<AiFeatureName> getEntries() {
        return ENTRIES;
    }

    public final String getEventValue() {
        return this.eventValue;
    }
}
