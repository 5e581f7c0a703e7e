package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import fonts.FontResolution;
import fonts.TextRun;

/** Values captured for one text edit of a block. */
public final class TextEditContext {
    /**
     * All fields are final and set once. The constructor does no checks, so null values are stored
     * as given.
     */
    public final TextEditController owner;
    public final FontResolution paragraph;
    public final TextRun run;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final String text;
    public final float originX;
    public final float originY;

    public TextEditContext(TextEditController owner, FontResolution paragraph, TextRun run, EzPdfEditorEngine engine,
                           TextBlock block, String text, float originX, float originY) {
        this.owner = owner;
        this.paragraph = paragraph;
        this.run = run;
        this.engine = engine;
        this.block = block;
        this.text = text;
        this.originX = originX;
        this.originY = originY;
    }
}
