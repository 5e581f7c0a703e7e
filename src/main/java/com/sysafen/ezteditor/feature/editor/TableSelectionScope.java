package com.sysafen.ezteditor.feature.editor;

import app.enums.a_2;
import reflow.b_2;

public enum TableSelectionScope {
    CARET(-1),
    CELL(0),
    ROW(1),
    COLUMN(2),
    TABLE(3);

    public static a_2 getEntries() {
        return entries;
    }

    private static final a_2 entries = b_2.n(values());

    private final int nativeScope;

    /**
     * Native codes are fixed per constant and are not ordinals: CARET is -1, so ordinal() cannot
     * stand in for getNativeScope().
     */
    TableSelectionScope(int nativeScope) {
        this.nativeScope = nativeScope;
    }

    public final int getNativeScope() {
        return nativeScope;
    }
}
