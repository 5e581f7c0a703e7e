/*
 * Lists the groups formula functions fall into; getEntries exposes them as Kotlin EnumEntries
 * built once from values().
 */
package com.sysafen.ezteditor.feature.sheets;

public enum FormulaFunctionCategory {
    MATH, LOGIC, LOOKUP, TEXT, DATE, FINANCIAL, STATISTICAL;

    private static final kotlin.enums.EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }
}
