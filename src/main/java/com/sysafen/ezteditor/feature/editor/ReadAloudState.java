/*
 * Five read-aloud states, with the entry list built once from values() and handed out by
 * getEntries.
 */
package com.sysafen.ezteditor.feature.editor;

import kotlin.enums.EnumEntries;

public enum ReadAloudState {
    IDLE,
    INITIALIZING,
    PLAYING,
    PAUSED,
    FINISHED;

    public static EnumEntries getEntries() {
        return entries;
    }

    private static final EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(ReadAloudState.values());
}
