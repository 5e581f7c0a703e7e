package com.sysafen.ezteditor.feature.tools;

public enum SelectionError {
    EMPTY,
    TOO_MANY,
    SINGLE_ONLY,
    UNSUPPORTED_EXTENSION,
    MIME_MISMATCH,
    UNREADABLE;

    /**
     * Computed once at class load from values(), so it never changes afterwards.
     */
    private static final eo.a_2 ENTRIES = su.b_2.n(values());

    public static eo.a_2 getEntries() {
        return ENTRIES;
    }
}
