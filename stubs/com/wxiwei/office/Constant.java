// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office;

/** Engine-wide settings the host sets before it redraws a document. */
public final class Constant {
    /** True when documents are drawn in dark (night) colours; read on each changeModeView. */
    public static boolean f9435m;

    private Constant() {
    }
}
