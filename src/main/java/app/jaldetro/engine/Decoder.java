package app.jaldetro.engine;

import android.graphics.Bitmap;

import com.briteto.pdf.edit.EzPdfEditorPage;

/**
 * Draws one part of a PDF page (a block, its underlay) into a bitmap that the engine allocated
 * at the given scale; the engine retries at half scale when the allocation runs out of memory.
 */
public interface Decoder {

    /** Renders into {@code bitmap} at {@code scale} pixels per page unit; false when the page refused. */
    boolean render(EzPdfEditorPage page, Bitmap bitmap, float scale);
}
