/*
 * Declares the icon identifiers as an enum and caches Kotlin's EnumEntries view of them, so
 * getEntries returns a list in declaration order, from BACK to STOP.
 */
package com.sysafen.ezteditor.core.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WebPrototypeIcon {
    BACK,
    CLOSE,
    MORE,
    SPARK,
    TRANSLATE,
    SUMMARY,
    TABLE,
    SCAN,
    COMPRESS,
    FORM,
    SIGN,
    PROOF,
    LOCK,
    ACCESS,
    MODERN,
    CHART,
    IMAGE,
    CHECK,
    INFO,
    ALERT,
    SHIELD,
    EYE,
    DOWNLOAD,
    SHARE,
    REFRESH,
    CLOUD,
    DEVICE,
    SLIDERS,
    CHEVRON,
    FILE,
    UNDO,
    SEARCH,
    GRID,
    STAR,
    RECENT,
    VOLUME,
    PLAY,
    PAUSE,
    STOP;

    /**
     * Built once when the class initializes, so getEntries calls never copy the array the way each
     * values() call does.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() { return entries; }
}
