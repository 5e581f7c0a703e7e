package yk;

/**
 * The fonts the PDF text editor offers, shared by the engine (which loads a family font's file by
 * id) and the text dock's font panel (one row per entry, in this order).
 */
public final class FontRegistry {
    /** The registered fonts; replaced whole, never changed in place, so readers may keep it. */
    public static volatile FontEntry[] entries = new FontEntry[0];

    /** Run when the entries change; the attached RteDock rebuilds its font rows. */
    public static volatile Runnable refreshListener;

    private FontRegistry() {
    }
}
