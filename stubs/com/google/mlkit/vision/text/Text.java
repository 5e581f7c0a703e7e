// Stand-in for ML Kit's recognised text (com.google.mlkit.vision.text.Text): blocks of lines.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

/** Text found in an image: blocks, each of lines, each with its text and box. */
public class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    public Text(String text, List<TextBlock> textBlocks) {
        this.text = text;
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    /** All recognised text, blocks joined by new lines. */
    public String getText() { return text; }

    public List<TextBlock> getTextBlocks() { return textBlocks; }

    /** A paragraph-like region. */
    public static class TextBlock {
        private final Rect boundingBox;
        private final List<Line> lines;

        public TextBlock(Rect boundingBox, List<Line> lines) {
            this.boundingBox = boundingBox;
            this.lines = Collections.unmodifiableList(lines);
        }

        public Rect getBoundingBox() { return boundingBox; }

        public List<Line> getLines() { return lines; }
    }

    /** One line of text with its box. */
    public static class Line {
        private final String text;
        private final Rect boundingBox;

        public Line(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = boundingBox;
        }

        public String getText() { return text; }

        public Rect getBoundingBox() { return boundingBox; }
    }
}
