/*
 * Inserts an image file into a PDF page in two stages and reports to the owner's scheduler. First
 * the file is read fully into memory and passed through YuvConverter, and the file is rewritten
 * when that returns a different array. Then the matrix becomes a placement rectangle, the page
 * cache may be prepared, and the engine's insertImage edit runs under the engine lock. The page is
 * saved only after a successful insert. The temporary file is deleted before the result is posted
 * with code 13.
 */
package app.editor;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.jaldetro.engine.EzPdfEditorEngine;
import com.briteto.pdf.edit.EzPdfEditorPage;
import imaging.YuvConverter;
import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class InsertImageTask implements Runnable {
    public final BlockEditController owner;
    public final String imagePath;
    public final EzPdfEditorEngine engine;
    public final int pageIndex;
    public final Matrix matrix;
    public final int flags;
    public final RectF sourceBounds;
    public final RectF targetBounds;

    public InsertImageTask(BlockEditController owner, String imagePath, EzPdfEditorEngine engine,
                           int pageIndex, Matrix matrix, int flags, RectF sourceBounds, RectF targetBounds) {
        this.owner = owner;
        this.imagePath = imagePath;
        this.engine = engine;
        this.pageIndex = pageIndex;
        this.matrix = matrix;
        this.flags = flags;
        this.sourceBounds = sourceBounds;
        this.targetBounds = targetBounds;
    }

    @Override
    public void run() {
        String path = this.imagePath;
        try {
            File file = new File(path);
            if (file.isFile()) {
                // The file length sizes the buffer up front, with 64 bytes as a floor so an empty
                // file still gets a nonzero capacity.
                ByteArrayOutputStream buffer =
                        new ByteArrayOutputStream((int) Math.max(64, file.length()));
                java.io.FileInputStream in = new java.io.FileInputStream(file);
                try {
                    byte[] chunk = new byte[16 * 1024];
                    int read;
                    // Reads in 16 KiB chunks until the end of the stream.
                    while ((read = in.read(chunk)) > 0) {
                        buffer.write(chunk, 0, read);
                    }
                } finally {
                    in.close();
                }
                byte[] original = buffer.toByteArray();
                byte[] converted = YuvConverter.convert(original);
                // This is a reference comparison: the file is rewritten only when the converter
                // returns a new array, so an unchanged image costs no write.
                if (converted != original) {
                    java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                    try {
                        out.write(converted);
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (Throwable error) {
            // The insert is abandoned and the failure is posted to the owner.
            this.engine.setError("insertImage convert failed: " + error);
            try {
                new File(path).delete();
            } catch (Throwable ignored) {}
            this.owner.scheduler.postTask(new androidx.lifecycle.EditTaskCompletion(
                this, false, this.engine.getLastError(), 13));
            return;
        }
        EzPdfEditorEngine engine = this.engine;
        int pageIndex = this.pageIndex;
        String imagePath = this.imagePath;
        Matrix matrix = this.matrix;
        boolean ok;
        if (imagePath == null || imagePath.length() == 0) {
    engine.setError("insertImage no path");
            ok = false;
        } else {
            float[] values = new float[9];
            matrix.getValues(values);
            // Only the translation and scale entries are read, and any skew is ignored. Translate
            // gives the top-left corner and scale gives the width and height, so translate (100,
            // 200) with scale (50, 80) gives [100, 200, 150, 280].
            float originX = values[Matrix.MTRANS_X];
            float originY = values[Matrix.MTRANS_Y];
            float[] bounds = new float[] { originX, originY,
                originX + values[Matrix.MSCALE_X], originY + values[Matrix.MSCALE_Y] };
            // Holds -1 unless the callback changes it; the value is used only in the log line
            // below.
            int[] newBlock = new int[] { -1 };
            synchronized (engine.lock) {
                EzPdfEditorPage page = engine.acquirePage(pageIndex);
                if (page != null) {
                    int blocks = page.blockCount();
                    boolean hasOriginalImage = false;
                    // Searches the blocks for one whose metadata has at least 15 values, the first
                    // equal to 1 and entry 13 negative. Finding one, or a page with redo history,
                    // calls prepareImageInsert before the edit.
                    for (int i = 0; i < blocks; i++) {
                        int[] meta = page.blockMeta(i);
                        if (meta != null && meta.length >= 15
                                && meta[0] == 1
                                && meta[13] < 0) {
                            hasOriginalImage = true;
                            break;
                        }
                    }
                    if (hasOriginalImage || page.canRedo()) {
                        engine.pageCache.prepareImageInsert(pageIndex);
                    }
                }
                ok = engine.applyEdit(pageIndex, "insertImage",
                    new chrome.DispatchingCallback(newBlock, imagePath, bounds, 15));
                Logger2.log("EzPdfEditorEngine.insertImage ok=" + ok
                    + " page=" + pageIndex
                    + " block=" + newBlock[0]
                    + " bounds=[" + bounds[0] + "," + bounds[1] + "," + bounds[2] + "," + bounds[3] + "]"
                    + " path=" + imagePath
                    + " error=" + engine.lastError);
            }
        }
        // Only a successful insert is saved, and the save result does not change ok.
        if (ok) { engine.savePageContent(pageIndex); }
        try {
            // The temporary file is removed whether or not the insert worked.
            new File(this.imagePath).delete();
        } catch (Throwable error) {}
        String error = this.engine.getLastError();
        this.owner.scheduler.postTask(new androidx.lifecycle.EditTaskCompletion(
            this, ok, error, 13));
    }
}
