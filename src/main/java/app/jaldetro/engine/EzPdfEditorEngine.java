/*
 * Serializes native PDF page editing on the core's lock and reports each failure through
 * lastError. Most public methods validate the block, get an EzPdfEditorPage from acquirePage, call
 * the native page and copy its error text. acquirePage first checks a per-page history of
 * snapshots, then a list of recently used pages, and otherwise opens a new page through the
 * PageOpener; cached pages are dropped when the core's structure or annotation version changes.
 * Edits and saves retry once when the native error names a code point that glyphFallback can load.
 * Fonts go to every open page through registerFont, and previews shrink their bitmap to stay
 * within a pixel budget.
 */
package app.jaldetro.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.room.a0_2;

import app.pdf.storage.SettingsResult;
import app.support2.InputUcsArgs;

import com.applovin.impl.sdk.ad.ReorderBlockEdit;
import com.briteto.pdf.PdfCore;
import com.briteto.pdf.edit.EzPdfEditorPage;

import hashing.HashCombiner;
import blocks.GlyphRun;
import blocks.TextBlock;
import model.TextStyle;
import anchors.Anchor;
import anchor.AnchorKind;
import logging.Logger2;
import fonts.FontPackPaths;
import yk.FontEntry;
import yk.FontRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;

public final class EzPdfEditorEngine {

    /**
     * Its value must be a PdfCore. The constructor uses it as the lock, and acquirePage reads its
     * handle and version counters on each call.
     */
    public final SettingsResult host;
    /**
     * The PdfCore object itself, so any other code that synchronizes on that core is serialized
     * with this engine's page calls.
     */
    public final Object lock;
    /**
     * Built around a PageOpener for this engine. acquirePage treats its e as the opener, f as the
     * recent-page list, c as a map from page index to history entry, and d as an identity map from
     * page to an Integer.
     */
    public final a0_2 pageCache;
    /**
     * Parallel to fontSourceIds: registerFont appends to both together, so index i of each list
     * describes the same font.
     */
    public final ArrayList<ByteSource> fontSources = new ArrayList<>();
    public final ArrayList<Integer> fontSourceIds = new ArrayList<>();
    /**
     * registerFont reserves an id here before reading the font data and removes it again if the
     * read comes back empty, so each non-negative id is pushed to the pages at most once.
     */
    public final HashSet<Integer> loadedFonts = new HashSet<>();
    /**
     * Ids that loadFamilyFont could not read. It never retries them.
     */
    public final HashSet<Integer> failedFonts = new HashSet<>();
    /**
     * Set by ui.view.createFontManager once the engine's start-up fonts are registered; until then
     * loadFamilyFont defers family fonts. Only its presence is read here.
     */
    public Object fontProvider;
    /**
     * When null, tryFallbackGlyph returns false at once and no edit or save is retried.
     */
    public InputUcsArgs glyphFallback;
    /**
     * Set to an empty string on success and to a message on failure. Callers read it through
     * getLastError.
     */
    public String lastError = "";
    /**
     * Once close sets it, every acquirePage call returns null, so all page operations fail or
     * return empty results.
     */
    public volatile boolean closed;

    public EzPdfEditorEngine(SettingsResult core) {
        this.host = core;
        // Throws ClassCastException unless core.value is a PdfCore.
        this.lock = (PdfCore) core.value;
        this.pageCache = new a0_2(new PageOpener(this));
    }

    /**
     * Returns null for a null block or rect, an empty rect, a non-positive dpi or a missing page;
     * otherwise renders under the lock with a BlockRectCallback.
     */
    public final Bitmap renderBlockPreview(TextBlock block, RectF blockRect, float dpi) {
        synchronized (lock) {
            if (block == null || blockRect == null || blockRect.isEmpty() || dpi <= 0) {
                return null;
            }
            EzPdfEditorPage editorPage = acquirePage(block.pageIndex);
            if (editorPage == null) {
                return null;
            }
            return renderWithRetry(editorPage, blockRect, dpi,
                    new BlockRectCallback(block, blockRect, 0), "renderBlockPreview");
        }
    }

    /**
     * Takes no lock itself; renderBlockPreview calls it while holding lock. dpi works as a scale
     * factor on the rect's size: a 1000×1000 rect at 4 asks for 16,000,000 pixels, so safeScale
     * becomes 4 × sqrt(4,000,000 / 16,000,000) = 2, which gives a 2000×2000 bitmap.
     */
    public final Bitmap renderWithRetry(EzPdfEditorPage editorPage, RectF blockRect, float dpi, Decoder renderer, String name) {
        float width = blockRect.width();
        float height = blockRect.height();
        long maxPixels = 4_000_000L;
        float safeScale = dpi;
        // Each side is at least one pixel, and the product is computed as a long so large rects
        // cannot overflow an int.
        long requestedPixels = (long) Math.max(1, Math.round(width * dpi)) * Math.max(1, Math.round(height * dpi));
        if (requestedPixels > maxPixels) {
            safeScale = dpi * (float) Math.sqrt((double) maxPixels / (double) requestedPixels);
        }
        // The first pass uses safeScale. An OutOfMemoryError halves the scale for the second pass,
        // and a second one ends the loop with null while lastError is left unchanged.
        for (int attempt = 0; attempt < 2; attempt++) {
            int bitmapWidth = Math.max(1, Math.round(width * safeScale));
            int bitmapHeight = Math.max(1, Math.round(height * safeScale));
            try {
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                // On refusal the bitmap is recycled before returning, and the page's own error is
                // kept.
                if (renderer.render(editorPage, bitmap, safeScale)) {
                    return bitmap;
                }
                bitmap.recycle();
                lastError = editorPage.lastError();
                return null;
            } catch (OutOfMemoryError memErr) {
                safeScale *= 0.5f;
            } catch (Throwable t) {
                setError(name + " native failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Opens a text edit on the block with the caret at 0, replaces the whole text, restyles it and
     * always closes the edit in the finally block. Returns false, with lastError set, when the
     * block is not text, the page is missing, or either native step is refused.
     */
    public final boolean replaceText(TextBlock block, String text, TextStyle style) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                setError("replaceText invalid text block");
                return false;
            }
            pageCache.E(block.pageIndex);
            EzPdfEditorPage editorPage = acquirePage(block.pageIndex);
            if (editorPage == null) {
                setError("replaceText no native page");
                return false;
            }
            if (!editorPage.beginTextEdit(0f, block.blockIndex, 0f, 0)) {
                lastError = editorPage.lastError();
                return false;
            }
            try {
                String oldText = editorPage.blockText(block.blockIndex);
                // Counted in code points, like the array passed to replaceActiveRange, so the
                // range 0..oldCharCount covers the whole old text. For example, "a😀" has 3 chars
                // but 2 code points.
                int oldCharCount = oldText.isEmpty() ? 0 : oldText.codePointCount(0, oldText.length());
                // A draft the block already holds is not written again, so styles set on part of its
                // text (a word made bold) are not replaced by the block's style.
                if (oldText.equals(text == null ? "" : text)) {
                    lastError = "";
                    return true;
                }
                // An empty or null text gives an empty array, which clears the block.
                int[] codePoints;
                if (text == null || text.isEmpty()) {
                    codePoints = new int[0];
                } else {
                    codePoints = new int[text.codePointCount(0, text.length())];
                    int index = 0;
                    // Walks the text by code point, so a surrogate pair becomes one array entry.
                    for (int i = 0; i < text.length();) {
                        int cp = text.codePointAt(i);
                        codePoints[index++] = cp;
                        i += Character.charCount(cp);
                    }
                }
                if (!editorPage.replaceActiveRange(0, oldCharCount, codePoints)) {
                    lastError = editorPage.lastError();
                    return false;
                }
                // Uses the caller's style, then the block's own style, then 12 pt black text in
                // font 0 with a line height of 14.4 and no flags.
                TextStyle applied = style != null ? style : block.style;
                if (applied == null) {
                    applied = new TextStyle(0, 12f, 14.4f, Color.BLACK, 0, false, false, false, false);
                }
                // Runs before setRangeStyle so that a family font, once read, is already
                // registered on the open pages when the style names it.
                loadFamilyFont(applied.fontId);
                // The range runs from 0 to 2^30 − 1, so it spans the whole block. A refused style
                // is only logged, and replaceText still reports success.
                if (!editorPage.setRangeStyle(block.blockIndex, 0, 1073741823, 0x7F, applied.fontSize, applied.color, applied.fontId, styleFlags(applied))) {
                    Logger2.error("EzPdfEditorEngine replaceText style apply refused: " + editorPage.lastError());
                }
                lastError = "";
                return true;
            } finally {
                editorPage.endTextEdit();
            }
        }
    }

    /**
     * Sets closed under the lock, so an operation already in progress finishes before acquirePage
     * starts returning null.
     */
    public final void close() {
        synchronized (lock) {
            closed = true;
            pageCache.d();
        }
    }

    /**
     * Refuses a page that reports no block order. The current order is handed to ReorderBlockEdit,
     * which then goes through applyEdit.
     */
    public final boolean reorderBlock(String operation, TextBlock block, boolean backward) {
        synchronized (lock) {
            if (block == null) {
                setError(operation + " null block");
                return false;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                setError(operation + " no native page");
                return false;
            }
            int[] order = page.orderedBlocks();
            if (order == null || order.length == 0) {
                setError(operation + " no ordered blocks");
                return false;
            }
            return applyEdit(block.pageIndex, operation, new ReorderBlockEdit(block, backward, order));
        }
    }

    /**
     * Requires a text block. applyImageEdit below accepts any non-null block.
     */
    public final boolean applyBlockEdit(TextBlock block, String operation, PageEdit action) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                setError(operation + " invalid text block");
                return false;
            }
            return applyEdit(block.pageIndex, operation, action);
        }
    }

    public final boolean applyImageEdit(TextBlock block, String operation, PageEdit action) {
        synchronized (lock) {
            if (block == null) {
                setError(operation + " null block");
                return false;
            }
            return applyEdit(block.pageIndex, operation, action);
        }
    }

    /**
     * Takes no lock itself; every caller holds lock. If the action fails and the page's error
     * names a glyph that glyphFallback loads, the same action runs once more on the same page. Any
     * success clears lastError.
     */
    public final boolean applyEdit(int pageIndex, String operation, PageEdit action) {
        pageCache.E(pageIndex);
        EzPdfEditorPage page = acquirePage(pageIndex);
        if (page == null) {
            setError(operation + " no native page");
            return false;
        }
        boolean ok = action.apply(page);
        // The assignment stores the page error before tryFallbackGlyph reads it, so lastError
        // holds the first failure's reason even when no retry happens.
        if (!ok && tryFallbackGlyph(lastError = page.lastError())) {
            ok = action.apply(page);
            if (!ok) {
                lastError = page.lastError();
            }
        }
        if (ok) {
            lastError = "";
        }
        return ok;
    }

    /**
     * Reads the hex digits after "no glyph for U+". For example, "no glyph for U+1F600 in font"
     * yields 0x1F600 = 128512. Parsing stops at the first non-hex character. Seven or more digits,
     * or none at all, give no code point and no retry.
     */
    public final boolean tryFallbackGlyph(String error) {
        InputUcsArgs fallback = glyphFallback;
        if (fallback == null || error == null) {
            return false;
        }
        String marker = "no glyph for U+";
        int pos = error.indexOf(marker);
        if (pos < 0) {
            return false;
        }
        int codePoint = -1;
        pos += marker.length();
        int digits = 0;
        int value = 0;
        while (pos < error.length()) {
            int d = Character.digit(error.charAt(pos), 16);
            if (d < 0) {
                break;
            }
            value = (value << 4) | d;
            pos++;
            // The loop breaks right after taking a seventh digit, which the check below then
            // rejects.
            if (++digits > 6) {
                break;
            }
        }
        // More than six hex digits is not a valid code point.
        if (digits > 0 && digits <= 6) {
            codePoint = value;
        }
        if (codePoint < 0) {
            return false;
        }
        try {
            // A throw from loadGlyph is logged and counts as no retry.
            return fallback.loadGlyph(codePoint);
        } catch (Throwable t) {
            Logger2.error("EzPdfEditorEngine glyph fallback load failed for U+" + Integer.toHexString(codePoint) + ": " + t);
            return false;
        }
    }

    /**
     * Like applyEdit, a failed save is retried once when a fallback glyph loads. When both
     * attempts fail and the page gives no reason, a message naming the page is set.
     */
    public final boolean savePageContent(int pageIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                setError("savePageContent no native page");
                return false;
            }
            boolean saved = page.saveContent();
            updateError(page, saved);
            if (!saved && tryFallbackGlyph(lastError)) {
                saved = page.saveContent();
                updateError(page, saved);
            }
            if (!saved && (lastError == null || lastError.isEmpty())) {
                // A refused save always reports a reason naming the page.
                setError("savePageContent refused with no native reason (page " + pageIndex + ")");
                return false;
            }
            return saved;
        }
    }

    /**
     * When the current snapshot cannot undo, undo falls back to the previous snapshot in the
     * page's history and undoes there. After a successful undo, the Integer stored for that page
     * in pageCache.d is raised by one, but only if the page already has an entry.
     */
    public final boolean undo(int pageIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                return false;
            }
            if (!page.canUndo()) {
                PageCacheEntry entry = (PageCacheEntry) ((HashMap) pageCache.c).get(pageIndex);
                if (entry != null && entry.index > 0) {
                    // The history index moves back before the undo is tried, so it stays moved
                    // back even if page.undo() then returns false.
                    entry.index--;
                    page = (EzPdfEditorPage) entry.pages.get(entry.index);
                } else {
                    page = null;
                }
            }
            if (page == null) {
                return false;
            }
            boolean undone = page.undo();
            updateError(page, undone);
            if (undone) {
                IdentityHashMap versions = (IdentityHashMap) pageCache.d;
                Integer count = (Integer) versions.get(page);
                if (count != null) {
                    versions.put(page, count.intValue() + 1);
                }
            }
            return undone;
        }
    }

    /**
     * Follows the same path as undo: true if the current page can undo, or if the snapshot just
     * before the current history index can.
     */
    public final boolean canUndo(int pageIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                return false;
            }
            if (page.canUndo()) {
                return true;
            }
            PageCacheEntry entry = (PageCacheEntry) ((HashMap) pageCache.c).get(pageIndex);
            return entry != null && entry.index > 0
                    && ((EzPdfEditorPage) entry.pages.get(entry.index - 1)).canUndo();
        }
    }

    /**
     * Asks pageCache.c about the current page first, then about the snapshot just after the
     * history index, if there is one.
     */
    public final boolean canRedo(int pageIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                return false;
            }
            if (pageCache.c(page)) {
                return true;
            }
            PageCacheEntry entry = (PageCacheEntry) ((HashMap) pageCache.c).get(pageIndex);
            return entry != null && entry.index + 1 < entry.pages.size()
                    && pageCache.c((EzPdfEditorPage) entry.pages.get(entry.index + 1));
        }
    }

    /**
     * Returns 1 when the block was moved, 2 when it already sits at the target, 3 when the move
     * was refused and 4 when the native state is uncertain.
     */
    public final int moveBlockToIndex(TextBlock block, int targetIndex) {
        // Outcomes: 3 when there is no page, the block is missing from the order, or the native
        // move is refused. 2 with no native call when the block already sits at targetIndex.
        synchronized (lock) {
            pageCache.E(block.pageIndex);
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                setError("moveBlockToIndex no native page");
                return 3;
            }
            try {
                int from = page.blockOrderIndex(block.blockIndex);
                if (from < 0) {
                    setError("moveBlockToIndex block not in order: " + block.blockIndex);
                    return 3;
                }
                if (from != targetIndex) {
                    if (!page.moveBlockToOrderIndex(block.blockIndex, targetIndex)) {
                        lastError = page.lastError();
                        Logger2.error("EzPdfEditorEngine.moveBlockToIndex refused block=" + block.blockIndex
                                + " target=" + targetIndex + " error=" + lastError);
                        return 3;
                    }
                } else {
                    lastError = "";
                    return 2;
                }
            } catch (Throwable t) {
                lastError = "moveBlockToIndex native state uncertain: " + t.getClass().getSimpleName()
                        + ": " + t.getMessage();
                Logger2.error("EzPdfEditorEngine " + lastError);
                return 4;
            }
            lastError = "";
            return 1;
        }
    }

    /**
     * The native call takes its arguments as x, blockIndex, y, caretIndex, an order that differs
     * from this method's parameters.
     */
    public final boolean beginTextEdit(TextBlock block, int caretIndex, float x, float y) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                setError("beginTextEdit invalid text block");
                return false;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                setError("beginTextEdit no native page");
                return false;
            }
            boolean ok = page.beginTextEdit(x, block.blockIndex, y, caretIndex);
            updateError(page, ok);
            return ok;
        }
    }

    /**
     * The block only picks the page and must be a text block. The native call moves the caret to
     * the point, and its error messages use the name syncActiveCaretAtPoint.
     */
    public final boolean syncCaretAtPoint(float x, float y, TextBlock fallbackBlock) {
        synchronized (lock) {
            if (fallbackBlock == null || !fallbackBlock.isText()) {
                setError("syncActiveCaretAtPoint invalid text block");
                return false;
            }
            EzPdfEditorPage page = acquirePage(fallbackBlock.pageIndex);
            if (page == null) {
                setError("syncActiveCaretAtPoint no native page");
                return false;
            }
            boolean ok = page.syncCaretAtPoint(x, y);
            updateError(page, ok);
            return ok;
        }
    }

    public final void updateError(EzPdfEditorPage page, boolean ok) {
        if (ok) {
            lastError = "";
        } else {
            lastError = page.lastError();
        }
    }

    /**
     * Takes no lock itself; applyImageEdit does. Android's row-major 3×3 values are reordered into
     * six numbers: scaleX, skewY, skewX, scaleY, transX, transY. The perspective row is dropped.
     */
    public final boolean transformImage(TextBlock block, Matrix matrix) {
        if (block == null || !block.isImage()) {
            setError("transformImage invalid image block");
            return false;
        }
        if (matrix == null) {
            setError("transformImage null matrix");
            return false;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float[] transform = new float[]{values[0], values[3], values[1], values[4], values[2], values[5]};
        boolean ok = applyImageEdit(block, "transformImage", new ImageMatrixEdit(block, transform));
        // The log line is written for both success and failure and ends with lastError, which is
        // empty after a success.
        HashCombiner.appendAndLog(new StringBuilder("EzPdfEditorEngine.transformImage ok=").append(ok)
                .append(" block=").append(block.blockIndex)
                .append(" page=").append(block.pageIndex)
                .append(" matrix=[").append(transform[0]).append(",").append(transform[1]).append(",").append(transform[2])
                .append(",").append(transform[3]).append(",").append(transform[4]).append(",").append(transform[5])
                .append("] error="), lastError);
        return ok;
    }

    /**
     * anchor must be non-null, since its fields are read straight away. A disabled anchor sends
     * shape code 0. Otherwise the kind's code is sent, and the anchor matrix is reordered the same
     * way as in transformImage.
     */
    public final boolean setImageClipCrop(TextBlock block, Anchor anchor) {
        if (block == null || !block.isImage()) {
            setError("setImageClipCrop invalid image block");
            return false;
        }
        AnchorKind kind = anchor.kind;
        boolean enabled = anchor.enabled;
        int shapeCode = enabled ? kind.code : 0;
        float[] matrix = new float[9];
        anchor.matrix.getValues(matrix);
        float[] transform = new float[]{matrix[0], matrix[3], matrix[1], matrix[4], matrix[2], matrix[5]};
        boolean ok = applyImageEdit(block, "setImageClipCrop", new ImageClipEdit(block, shapeCode, anchor, transform));
        HashCombiner.appendAndLog(new StringBuilder("EzPdfEditorEngine.setImageClipCrop ok=").append(ok)
                .append(" block=").append(block.blockIndex)
                .append(" page=").append(block.pageIndex)
                .append(" shape=").append(kind)
                .append(" enabled=").append(enabled)
                .append(" frame=").append(anchor.frame)
                .append(" error="), lastError);
        return ok;
    }

    public final boolean applyImageTransform(TextBlock block, Matrix matrix) {
        // An image with an enabled clip goes from its clip's frame, as the page has it, to the
        // block's bounds: the image's matrix on the page takes the same rect-to-rect mapping, and
        // the page's clip, tied to the image, goes with it. For example, a frame at (100, 272)
        // dragged to (249, 495) moves the image by (149, 223). Otherwise matrix is the image's.
        if (block != null && block.isImage()
                && block.anchor != null && block.anchor.enabled) {
            // Only the clipped-image path takes the lock here; transformImage takes it again
            // through applyImageEdit, which Java's reentrant monitors allow.
            synchronized (lock) {
                EzPdfEditorPage page = acquirePage(block.pageIndex);
                float[] v = page == null ? null : page.imageMatrix(block.blockIndex);
                if (v == null || v.length < 6) {
                    setError("applyImageTransform no image matrix");
                    return false;
                }
                Matrix fit = new Matrix();
                // FILL scales the x and y axes independently, so the frame fills the block's
                // bounds exactly even when their aspect ratios differ.
                fit.setRectToRect(readImageInfo(block.blockIndex, page).frame, block.bounds, Matrix.ScaleToFit.FILL);
                matrix = new Matrix();
                // Rebuilds an Android row-major matrix from the page's six numbers. postConcat
                // then applies fit after the image's own matrix.
                matrix.setValues(new float[]{v[0], v[2], v[4], v[1], v[3], v[5], 0f, 0f, 1f});
                matrix.postConcat(fit);
            }
        }
        return transformImage(block, matrix);
    }

    /**
     * Does nothing while fontProvider is null, and such ids are not marked failed, so a later call
     * can still load them. Only ids 12 to 31 are looked up in FontRegistry. Any other id, an id
     * with no registry entry, an empty file or a read error goes into failedFonts. Takes no lock
     * itself; registerFont does.
     */
    public final void loadFamilyFont(int font) {
        if (font < 0 || loadedFonts.contains(font) || failedFonts.contains(font) || fontProvider == null) {
            return;
        }
        byte[] data = null;
        if (font >= 12 && font <= 31) {
            try {
                String logicalName = null;
                for (FontEntry entry : FontRegistry.entries) {
                    if (entry.code == font) {
                        logicalName = entry.filePath;
                        break;
                    }
                }
                if (logicalName != null) {
                    data = FontPackPaths.readFile(new File(logicalName));
                }
            } catch (Throwable t) {
                Logger2.error("EzPdfEditorEngine family font load failed for " + font + ": " + t);
            }
        }
        if (data != null && data.length != 0) {
            if (data.length != 0) {
                registerFont(new MemoryFontSource(data), font);
            }
        } else {
            failedFonts.add(font);
        }
    }

    /**
     * A negative fontId skips the loadedFonts reservation and is registered on every call. A
     * repeated non-negative id returns true without reading the source again. After a successful
     * read, the data is added to each page whose index pageCache.z() returns and that acquirePage
     * can supply.
     */
    public final boolean registerFont(ByteSource source, int fontId) {
        synchronized (lock) {
            if (fontId >= 0 && !loadedFonts.add(fontId)) {
                return true;
            }
            byte[] data = source.read();
            if (data == null || data.length == 0) {
                if (fontId >= 0) {
                    loadedFonts.remove(fontId);
                }
                return false;
            }
            fontSources.add(source);
            fontSourceIds.add(fontId);
            int[] openPages = pageCache.z();
            for (int pageId : openPages) {
                EzPdfEditorPage page = acquirePage(pageId);
                if (page != null) {
                    page.addFont(fontId, data);
                }
            }
            return true;
        }
    }

    /**
     * Bit values: bold is 1, italic 2, underline 4 and strikethrough 8, so bold plus underline
     * gives 5.
     */
    public static int styleFlags(TextStyle style) {
        return (style.bold ? 1 : 0)
                | (style.italic ? 2 : 0)
                | (style.underline ? 4 : 0)
                | (style.strikethrough ? 8 : 0);
    }

    /**
     * An image block whose clip is enabled reports a copy of the clip frame instead of its raw
     * bounds. All other blocks report the raw bounds, which can be null when the page returns
     * fewer than four numbers.
     */
    public final RectF getBlockBounds(int pageIndex, int blockIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                return null;
            }
            RectF raw = toRectF(page.blockBounds(blockIndex));
            Anchor image = readImageInfo(blockIndex, page);
            return image.enabled ? new RectF(image.frame) : raw;
        }
    }

    public final String getBlockText(int pageIndex, int blockIndex) {
        synchronized (lock) {
            EzPdfEditorPage page = acquirePage(pageIndex);
            return page == null ? "" : page.blockText(blockIndex);
        }
    }

    /**
     * The block only picks the page and must be a text block. The result is the page's current
     * caret bounds.
     */
    public final RectF getBlockRect(TextBlock block) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return null;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            return page == null ? null : toRectF(page.caretBounds());
        }
    }

    /**
     * Returns the page's caretIndex(), or −1 when the block is not text or the page is missing.
     */
    public final int getPageRotation(TextBlock block) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return -1;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            return page == null ? -1 : page.caretIndex();
        }
    }

    /**
     * Reads the caret style as [color, bold, italic, fontId, size in thousandths, underline,
     * strikethrough]. The line height keeps the block's ratio: a 10 pt block with a 12 pt line
     * height and a 20 pt caret size gives 24. Without a usable block style, it is 1.2 times the
     * size.
     */
    public final TextStyle getBlockStyle(TextBlock block) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return null;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                return null;
            }
            int[] style = page.caretStyle();
            if (style == null || style.length < 7) {
                return null;
            }
            float fontSize = style[4] / 1000f;
            int align = block.style != null ? block.style.alignment : 0;
            float lineSpacing = block.style != null && block.style.fontSize > 0 ? block.style.lineHeight / block.style.fontSize * fontSize : fontSize * 1.2f;
            return new TextStyle(style[3], fontSize, lineSpacing, style[0], align, style[1] != 0, style[2] != 0, style[5] != 0, style[6] != 0);
        }
    }

    public final int findCharAt(float x, float y, TextBlock block) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return -1;
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            return page == null ? -1 : page.hitTestIndex(x, y, block.blockIndex);
        }
    }

    /**
     * The page returns a flat list of left, top, right and bottom values, four per rect. Integer
     * division drops any incomplete trailing group. start and end are passed to the page
     * unchanged.
     */
    public final RectF[] getBlockRects(TextBlock block, int start, int end) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return new RectF[0];
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                return new RectF[0];
            }
            float[] values = page.selectionRects(start, end);
            if (values == null || values.length < 4) {
                return new RectF[0];
            }
            RectF[] rects = new RectF[values.length / 4];
            for (int i = 0; i < rects.length; i++) {
                int offset = i * 4;
                rects[i] = new RectF(values[offset], values[offset + 1], values[offset + 2], values[offset + 3]);
            }
            return rects;
        }
    }

    /**
     * Each run is six ints. The third, in thousandths, becomes the fifth constructor argument, so
     * 12000 gives 12.0; the fourth and fifth values move up to the third and fourth places. A
     * trailing partial run is dropped.
     */
    public final GlyphRun[] getBlockSpans(TextBlock block) {
        synchronized (lock) {
            if (block == null || !block.isText()) {
                return new GlyphRun[0];
            }
            EzPdfEditorPage page = acquirePage(block.pageIndex);
            if (page == null) {
                return new GlyphRun[0];
            }
            int[] values = page.styleRuns(block.blockIndex);
            if (values == null || values.length < 6) {
                return new GlyphRun[0];
            }
            GlyphRun[] spans = new GlyphRun[values.length / 6];
            for (int i = 0; i < spans.length; i++) {
                int offset = i * 6;
                spans[i] = new GlyphRun(values[offset], values[offset + 1], values[offset + 3], values[offset + 4], values[offset + 2] / 1000f, values[offset + 5]);
            }
            return spans;
        }
    }

    public final String getLastError() {
        synchronized (lock) {
            return lastError == null ? "" : lastError;
        }
    }

    /**
     * Uses the page's block order when it has one, and otherwise 0 to blockCount − 1. Blocks whose
     * metadata cannot be read are left out, so the list can be shorter than the order.
     */
    public final ArrayList<TextBlock> getPageBlocks(int pageIndex) {
        synchronized (lock) {
            ArrayList<TextBlock> result = new ArrayList<>();
            EzPdfEditorPage page = acquirePage(pageIndex);
            if (page == null) {
                lastError = "no page";
                return result;
            }
            int[] order = page.orderedBlocks();
            if (order == null || order.length == 0) {
                order = new int[page.blockCount()];
                for (int i = 0; i < order.length; i++) {
                    order[i] = i;
                }
            }
            for (int blockIndex : order) {
                TextBlock block = createTextBlock(pageIndex, blockIndex, page);
                if (block != null) {
                    result.add(block);
                }
            }
            lastError = "";
            return result;
        }
    }

    /**
     * Metadata layout: [0] is 0 for text; [1] line count, [2] wrapped, [3] vertical, [4] locked,
     * [5] font id, [6] bold (bit 1) and italic (bit 2), [7] underline, [8] strikethrough, [9]
     * color, [10] size and [11] line height in thousandths, [12] alignment, [13] image object
     * index, [14] mask. Needs at least 15 entries, or the method returns null.
     */
    public static TextBlock createTextBlock(int pageIndex, int blockIndex, EzPdfEditorPage page) {
        float[] blockBounds = page.blockBounds(blockIndex);
        int[] info = page.blockMeta(blockIndex);
        if (blockBounds == null || info == null || info.length < 15) {
            return null;
        }
        RectF rect = toRectF(blockBounds);
        boolean text = info[0] == 0;
        int imageObjectIndex = -1;
        TextStyle style = null;
        String textValue = "";
        Matrix imageMatrix = null;
        if (text) {
            textValue = page.blockText(blockIndex);
            float fontSize = info[10] / 1000f;
            float lineHeight = info[11] / 1000f;
            style = new TextStyle(info[5], fontSize, lineHeight, info[9], info[12],
                    (info[6] & 1) != 0, (info[6] & 2) != 0, info[7] != 0, info[8] != 0);
        } else {
            imageObjectIndex = info[13];
            float[] values = page.imageMatrix(blockIndex);
            if (values != null && values.length >= 6) {
                imageMatrix = new Matrix();
                imageMatrix.setValues(new float[]{values[0], values[2], values[4],
                        values[1], values[3], values[5], 0f, 0f, 1f});
            }
        }
        // Kind 1 marks a text block and 2 an image block.
        TextBlock block = new TextBlock(pageIndex, blockIndex, text ? 1 : 2, rect,
                textValue, style, imageObjectIndex, rect, imageMatrix);
        if (text) {
            block.lineCount = info[1];
            block.wrapped = info[2] != 0;
            block.vertical = info[3] != 0;
        } else {
            block.hasMask = info[14] != 0;
        }
        block.locked = info[4] != 0;
        // Every image block gets an Anchor. If its clip is enabled, bounds and originalBounds
        // become the clip frame, so the block covers the visible area.
        if (!text) {
            Anchor image = readImageInfo(blockIndex, page);
            RectF visible = image.frame;
            block.anchor = image;
            if (image.enabled) {
                block.bounds.set(visible);
                block.originalBounds.set(visible);
            }
        }
        return block;
    }

    /**
     * Reads left, top, right and bottom. Returns null for null or for fewer than four values.
     */
    public static RectF toRectF(float[] values) {
        return values == null || values.length < 4
                ? null : new RectF(values[0], values[1], values[2], values[3]);
    }

    /**
     * Clip layout: [0] above 0.5 means a clip exists, [1] shape code, [2..5] frame, [6..8] passed
     * through to Anchor.of, [9..14] six-number matrix reordered into Android's row-major form. An
     * unknown shape code falls back to RECT. A missing or short array gives Anchor.none().
     */
    public static Anchor readImageInfo(int blockIndex, EzPdfEditorPage page) {
        float[] clip = page.imageClip(blockIndex);
        if (clip == null || clip.length < 15 || clip[0] <= 0.5f) {
            return Anchor.none();
        }
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{clip[9], clip[11], clip[13], clip[10], clip[12],
                clip[14], 0f, 0f, 1f});
        int code = (int) clip[1];
        AnchorKind shape = AnchorKind.RECT;
        for (AnchorKind candidate : AnchorKind.values()) {
            if (candidate.code == code) {
                shape = candidate;
                break;
            }
        }
        return Anchor.of(shape, new RectF(clip[2], clip[3], clip[4], clip[5]),
                matrix, clip[6], clip[7], (int) clip[8]);
    }

    /**
     * Callers hold lock. Pages are cached under the sum of the core's structure and annotation
     * versions, so a change to either counter makes the cached copies stale. Returns null after
     * close, with no host, or when the core handle is 0.
     */
    public final EzPdfEditorPage acquirePage(int pageIndex) {
        if (closed || host == null) {
            return null;
        }
        PdfCore core = (PdfCore) host.value;
        if (core.handle == 0L) {
            return null;
        }
        int version = core.structureVersion + core.annotVersion;
        PageOpener opener = (PageOpener) pageCache.e;
        ArrayList<CachedPage> recent = (ArrayList<CachedPage>) pageCache.f;
        HashMap histories = (HashMap) pageCache.c;
        PageCacheEntry entry = (PageCacheEntry) histories.get(pageIndex);
        if (entry != null) {
            ArrayList pages = entry.pages;
            if (entry.version == version) {
                // A pending snapshot opens a fresh page, appends it as the newest history entry
                // and makes it current. Otherwise the snapshot at the current index is returned.
                if (entry.snapshotPending) {
                    EzPdfEditorPage page = opener.openPage(pageIndex);
                    if (page == null) {
                        return null;
                    }
                    pages.add(page);
                    entry.index = pages.size() - 1;
                    entry.snapshotPending = false;
                    // Keeps at most 24 snapshots per page.
                    while (pages.size() > 24) {
                        // Removing the oldest snapshot shifts the list down by one, so the current
                        // index is lowered to keep pointing at the same page.
                        EzPdfEditorPage oldest = (EzPdfEditorPage) pages.remove(0);
                        if (oldest.canUndo()) {
                            pageCache.b++;
                        }
                        ((IdentityHashMap) pageCache.d).remove(oldest);
                        oldest.close();
                        entry.index--;
                    }
                    return page;
                }
                return (EzPdfEditorPage) pages.get(entry.index);
            }
            // A stale history is handed to pageCache.e(entry) and dropped, and the lookup falls
            // through to the recent list.
            pageCache.e(entry);
            histories.remove(Integer.valueOf(pageIndex));
        }
        for (int i = 0; i < recent.size(); i++) {
            CachedPage cached = recent.get(i);
            EzPdfEditorPage cachedPage = cached.page;
            if (cached.pageIndex != pageIndex) {
                continue;
            }
            // A hit is moved to the end, so the list runs from least to most recently used. A
            // stale or handle-less copy is closed and removed, and a new page is opened below.
            if (cached.version == version && cachedPage.nativeHandle != 0L) {
                recent.remove(i);
                recent.add(cached);
                return cachedPage;
            }
            if (cachedPage.canUndo()) {
                pageCache.b++;
            }
            cachedPage.close();
            recent.remove(i);
            break;
        }
        EzPdfEditorPage page = opener.openPage(pageIndex);
        if (page == null) {
            return null;
        }
        recent.add(new CachedPage(pageIndex, version, page));
        // Keeps at most three unedited pages open, never evicting the newest one.
        int uneditedCount = 0;
        for (CachedPage cached : recent) {
            if (!cached.page.canUndo()) {
                uneditedCount++;
            }
        }
        int index = 0;
        // Scans from the least recently used end and closes the oldest unedited pages first. For
        // example, with four unedited pages the front one is closed and the new page at the end
        // stays.
        while (index < recent.size() && uneditedCount > 3) {
            CachedPage cached = recent.get(index);
            if (!cached.page.canUndo() && index != recent.size() - 1) {
                cached.page.close();
                recent.remove(index);
                uneditedCount--;
                continue;
            }
            index++;
        }
        // Keeps at most 24 edited pages open, never evicting the newest one.
        int editedCount = 0;
        for (CachedPage cached : recent) {
            if (cached.page.canUndo()) {
                editedCount++;
            }
        }
        index = 0;
        // Edited pages are pages whose canUndo is true, and each one closed here also raises
        // pageCache.b by one.
        while (index < recent.size() && editedCount > 24) {
            CachedPage cached = recent.get(index);
            if (cached.page.canUndo() && index != recent.size() - 1) {
                cached.page.close();
                recent.remove(index);
                editedCount--;
                pageCache.b++;
                continue;
            }
            index++;
        }
        return page;
    }

    /**
     * Always logs the message as well as storing it.
     */
    public final void setError(String message) {
        lastError = message;
        Logger2.error("EzPdfEditorEngine " + message);
    }
}
