// Stand-in for the MuPDF viewer demo classes (com.artifex.mupdfdemo), which no registry serves and whose
// native MuPDF library cannot load here: the outline screen's shared state.
package com.artifex.mupdfdemo;

/** State shared between the reader and its outline (table of contents) screen. */
public class OutlineActivityData {
    private static OutlineActivityData singleton;

    /** Position of the outline list when it was last left. */
    public int position;

    /** Replaces the shared state; null resets it when another document is opened. */
    public static void set(OutlineActivityData data) {
        singleton = data;
    }

    /** The shared state, made on first use. */
    public static OutlineActivityData get() {
        if (singleton == null) singleton = new OutlineActivityData();
        return singleton;
    }
}
