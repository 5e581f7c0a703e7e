package annotations;

/**
 * One word of a page's text layout: the line it sits on (group) and the inclusive glyph-index
 * range it covers. Freehand highlight snaps whole words.
 */
public final class TextRange {
    public final int group;
    public final int start;
    public final int end;

    public TextRange(int group, int start, int end) {
        this.group = group;
        this.start = start;
        this.end = end;
    }
}
