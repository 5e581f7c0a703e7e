package blocks;

/**
 * One styled run of a text block: the characters from {@link #start} (inclusive) to {@link #end}
 * (exclusive) share a colour, style flags, a font size and a font. The engine reports runs in
 * code points; the editor converts them to char indices before drawing.
 *
 * <p>Style flags: 1 bold, 2 italic, 4 underline, 8 strike-through. The size, flags and font are
 * also reachable under the second names the drawing code uses ({@link #fontSize},
 * {@link #flags}, {@link #fontFamily}); a run never changes after it is made.
 */
public final class GlyphRun {

    public final int start;
    public final int end;
    /** ARGB colour of the run's text. */
    public final int color;
    /** Style bits: 1 bold, 2 italic, 4 underline, 8 strike-through. */
    public final int styleFlags;
    /** Same as {@link #styleFlags}. */
    public final int flags;
    /** Font size in points. */
    public final float size;
    /** Same as {@link #size}. */
    public final float fontSize;
    /** Index of the run's font in the page's font table. */
    public final int fontIndex;
    /** Same as {@link #fontIndex}. */
    public final int fontFamily;

    public GlyphRun(int start, int end, int color, int styleFlags, float size, int fontIndex) {
        this.start = start;
        this.end = end;
        this.color = color;
        this.styleFlags = styleFlags;
        this.flags = styleFlags;
        this.size = size;
        this.fontSize = size;
        this.fontIndex = fontIndex;
        this.fontFamily = fontIndex;
    }
}
