package com.sysafen.ezteditor.feature.tools;

/**
 * ENTRIES is computed once at class load from values() and never recomputed.
 */
public enum ContentSignature {
    PDF,
    ZIP,
    OLE_COMPOUND,
    TEXT,
    UNKNOWN;

    /**
     * Adding or reordering constants changes the array handed to su.b_2.n.
     */
    private static final eo.a_2 ENTRIES = su.b_2.n(values());

    public static eo.a_2 getEntries() {
        return ENTRIES;
    }
}
