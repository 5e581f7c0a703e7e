package app.editor;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.galderix.FontAssistDialog;
import java.util.List;

import app.font.FontLoader;
import blocks.TextBlock;
import fontassist.FontDownloadCallback;
import fontassist.InstalledFontFace;

/**
 * Holds what a font download needs to resume the edit it interrupted. The parameter order differs from the field order: the origin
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

    /**
     * Runs on the edit queue once the downloaded faces are on disk: registers them with the
     * engine, then on the view's side closes the assist dialog and resumes editing at the tap the
     * download was started from. {@code text} is the font key, which beginFontDownload marks
     * pending so the resumed edit raises no second dialog for it.
     */
    public void onFacesInstalled(List<InstalledFontFace> faces) {
        FontLoader.loadFiles(engine, faces);
        owner.taskQueue.postTask(() -> TextEditController.beginFontDownload(owner, layout, block, text, originX, originY));
    }
}
