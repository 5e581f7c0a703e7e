package com.pelnobex.pdf.info.wrapper;

import java.util.Locale;

/** Colour helpers of the reader. */
public final class MagicHelper {

    private MagicHelper() {
    }

    /** The colour as "#RRGGBB" (alpha dropped); opaque red gives "#FF0000". */
    public static String colorToString(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
