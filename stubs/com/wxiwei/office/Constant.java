// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: the
// engine-wide settings the viewer screen sets before it asks the view to redraw.
package com.wxiwei.office;

/** Engine-wide rendering settings. */
public final class Constant {
    /**
     * Dark rendering: true draws the document light-on-dark. The viewer screen sets it from its
     * "doctheme_pref" preference (and clears it in text mode) before each changeModeView call, which
     * reads it. (The name is the one the app's decompiled viewer screen uses.)
     */
    public static boolean f9435m;

    private Constant() {
    }
}
