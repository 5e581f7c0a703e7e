package com.pelnobex.pdf.info.view;

import com.pelnobex.dao2.FileMeta;

/**
 * Titles typed in the info screen's title dialog: for the open book ({@link #title}) or for a
 * book of the library (its FileMeta). A blank answer keeps the title there was.
 */
public final class TitleSetter {
    public static volatile String title;

    private TitleSetter() {
    }

    public static void applyResult(String text) {
        if (text != null && !text.trim().isEmpty()) {
            title = text.trim();
        }
    }

    public static void applyResultToMeta(FileMeta meta, String text) {
        if (text != null && !text.trim().isEmpty()) {
            meta.setTitle(text.trim());
        }
    }
}
