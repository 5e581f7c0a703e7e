/*
 * Holds the controller, font resolution, assist provider, engine, block, text and tap origin for
 * one text edit; every field is final and set once in the constructor.
 */
package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import blocks.TextBlock;
import fonts.FontResolution;
import fontassist.FontAssistProvider;

/** Values captured for one text edit of a block. */
public final class TextEditContext {
    public final TextEditController owner;
    public final FontResolution paragraph;
    public final FontAssistProvider provider;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final String text;
    /**
     * The origin coordinates are stored exactly as given, with no conversion here.
     */
    public final float originX;
    public final float originY;

    public TextEditContext(TextEditController owner, FontResolution paragraph, FontAssistProvider provider, EzPdfEditorEngine engine,
                           TextBlock block, String text, float originX, float originY) {
        this.owner = owner;
        this.paragraph = paragraph;
        this.provider = provider;
        this.engine = engine;
        this.block = block;
        this.text = text;
        this.originX = originX;
        this.originY = originY;
    }
}
