package textmodel;

/**
 * The font of the text under the caret as the PDF engine reports it: names, the engine's font
 * type (0 when the font is embedded and needs nothing) and the style bits it decoded (1 bold,
 * 2 italic, 4 serif, 8 monospace).
 */
public final class FontStyle {

    public final String name;
    public final String family;
    public final int fontType;
    public final boolean bold;
    public final boolean italic;
    public final boolean serif;
    public final boolean mono;

    public FontStyle(String name, String family, int fontType, boolean bold, boolean italic, boolean serif, boolean mono) {
        this.name = name;
        this.family = family;
        this.fontType = fontType;
        this.bold = bold;
        this.italic = italic;
        this.serif = serif;
        this.mono = mono;
    }
}
