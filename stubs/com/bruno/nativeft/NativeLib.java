// Stand-in for the native document-filter library (com.bruno.nativeft.NativeLib, libnativeft), which no
// registry serves and which cannot load here.
package com.bruno.nativeft;

import android.content.Context;
import android.graphics.Bitmap;

/** Document image filters done in native code. */
public class NativeLib {
    /** Result meaning the filter ran and the bitmap holds the filtered image. */
    public static final int FILTERED = 1;
    /** Result meaning nothing was done, so callers apply their own (GPU) filter. */
    public static final int NOT_FILTERED = 0;

    /**
     * Filters the bitmap in place with the given filter kind. The native code is not available,
     * so the bitmap is left as it is and NOT_FILTERED is returned.
     */
    public int filterDocument(Context context, Bitmap bitmap, int kind) {
        return NOT_FILTERED;
    }
}
