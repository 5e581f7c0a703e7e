/*
 * Lists three native ad slot states in declaration order, with getEntries returning a list built
 * once.
 */
package com.sysafen.ezteditor.core.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NativeAdSlotState {
    HIDDEN, LOADING, LOADED;

    private static final EnumEntries<NativeAdSlotState> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NativeAdSlotState> getEntries() {
        return ENTRIES;
    }
}
