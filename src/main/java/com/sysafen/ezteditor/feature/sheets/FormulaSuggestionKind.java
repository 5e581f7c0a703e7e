package com.sysafen.ezteditor.feature.sheets;

public enum FormulaSuggestionKind {
    FUNCTION, COLUMN, TABLE, SHEET, NAMED_RANGE, RANGE;

    /**
     * Built once from values(), so its order follows the constant declaration order above.
     */
    private static final eo.a_2 $ENTRIES = su.b_2.n(values());

    public static eo.a_2 getEntries() {
        return $ENTRIES;
    }
}
