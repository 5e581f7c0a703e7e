package com.sysafen.ezteditor.feature.editor;

import app.enums.a_2;
import reflow.b_2;

/**
 * Reordering these constants changes both their ordinals and the order of entries.
 */
public enum ReadAloudState {
    IDLE,
    INITIALIZING,
    PLAYING,
    PAUSED,
    FINISHED;

    public static a_2 getEntries() {
        return entries;
    }

    private static final a_2 entries = b_2.n(ReadAloudState.values());
}
