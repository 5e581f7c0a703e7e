package annotation;

import java.util.List;

import annotations.AnnotEntry;
import annotations.TextRange;
import textlayout.TextEdge;

/**
 * The text layout of one PDF page at one text version, as PdfCore's text extraction gives it
 * (textGlyphQuads, textGlyphMeta, textLineMeta): every glyph with its quad, the words made of
 * glyph ranges, and the lines. Markup tools hit-test taps against it and build highlight quads
 * from it; page and version say which page state it was read from, so a stale layout can be told
 * apart.
 */
public final class TextLayout {
    public final int page;
    public final long version;
    /** Glyphs in reading order; a glyph's index is its position here. */
    public final List<AnnotEntry> items;
    /** Words as inclusive glyph-index ranges within one line. */
    public final List<TextRange> words;
    /** Lines as inclusive glyph-index ranges, with their height and quad padding. */
    public final List<TextEdge> lines;

    public TextLayout(int page, long version, List<AnnotEntry> items, List<TextRange> words, List<TextEdge> lines) {
        this.page = page;
        this.version = version;
        this.items = items;
        this.words = words;
        this.lines = lines;
    }

    /**
     * How far (page units) a tap may lie from a line and still select on it: the tallest line's
     * height, so a tap anywhere within a line's height of text reaches it. findIndexNear caps it
     * again at half the nearest line's height. 0 for a page without lines.
     */
    public float tolerance() {
        float max = 0f;
        for (TextEdge line : lines) {
            if (line.height > max) max = line.height;
        }
        return max;
    }
}
