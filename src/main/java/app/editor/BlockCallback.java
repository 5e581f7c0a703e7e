package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.galderix.FontAssistDialog;
import blocks.TextBlock;
import fontassist.FontDownloadCallback;

/**
 * Only stores the constructor values. The parameter order differs from the field order: the origin
 * comes first and the owner last.
 */
public final class BlockCallback implements FontDownloadCallback {
    public final TextEditController owner;
    public final FontAssistDialog layout;
    public final EzPdfEditorEngine engine;
    public final TextBlock block;
    public final String text;
    public final float originX;
    public final float originY;

    public BlockCallback(float originX, float originY, String text, EzPdfEditorEngine engine,
                  TextBlock block, FontAssistDialog layout, TextEditController owner) {
        this.owner = owner;
        this.layout = layout;
        this.engine = engine;
        this.block = block;
        this.text = text;
        this.originX = originX;
        this.originY = originY;
    }

}
