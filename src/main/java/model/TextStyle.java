package model;

/**
 * The character and paragraph style of one text block as the PDF editor engine reports it and as
 * the style dock changes it. Immutable: a change makes a new style (see {@link #withFontSize}).
 */
public final class TextStyle {
    /** Engine index of the block's font (a family in the engine's font table). */
    public final int fontId;
    /** Font size in PDF points. */
    public final float fontSize;
    /** Distance between baselines in PDF points. */
    public final float lineHeight;
    /** Text colour, ARGB. */
    public final int color;
    /** Paragraph alignment as the engine numbers it: 0 left, 1 centre, 2 right, 3 justified. */
    public final int alignment;
    public final boolean bold;
    public final boolean italic;
    public final boolean underline;
    public final boolean strikethrough;

    public TextStyle(int fontId, float fontSize, float lineHeight, int color, int alignment,
            boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        this.fontId = fontId;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.color = color;
        this.alignment = alignment;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikethrough = strikethrough;
    }

    /**
     * The same style at another size. The line height keeps its ratio to the size, so a block
     * set at 12/14.4 and enlarged to 24 gets 28.8.
     */
    public TextStyle withFontSize(float size) {
        float ratio = fontSize > 0f ? lineHeight / fontSize : 1.2f;
        return new TextStyle(fontId, size, size * ratio, color, alignment, bold, italic, underline,
                strikethrough);
    }
}
