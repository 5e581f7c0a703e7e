package annotations;

import annotation.AnnotQuad;

/**
 * One glyph of a page's text layout: its index in reading order, the line it sits on and its quad
 * (null when the engine gave none). An excluded glyph (one selection should not snap to, e.g. a
 * blank without ink) is never picked by a tap, though it still lies inside line ranges.
 */
public final class AnnotEntry {
    /** The glyph's Unicode code point; a supplementary one spans two UTF-16 chars of the text. */
    public final int codePoint;
    public final int index;
    public final int lineId;
    public final boolean excluded;
    public final AnnotQuad quad;

    public AnnotEntry(int codePoint, int index, int lineId, boolean excluded, AnnotQuad quad) {
        this.codePoint = codePoint;
        this.index = index;
        this.lineId = lineId;
        this.excluded = excluded;
        this.quad = quad;
    }
}
