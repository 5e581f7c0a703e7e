package com.sysafen.ezteditor.feature.convert;

import app.enums.EnumEntries;
import reflow.ReflowUtils;

public enum SlideConversionMode {
    EDITABLE,
    PAGE_IMAGE;

    /**
     * Built once when the class loads, from values().
     */
    private static final EnumEntries $ENTRIES = ReflowUtils.createEnumDescriptor(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
