/*
 * Wraps one native page-editing session held as a long handle. open asks the native layer for a
 * session from a document handle and a page handle. The instance methods then forward text, caret,
 * style, block, image, undo, render and save requests to static native functions, with the handle
 * as the first argument. Every instance method checks nativeHandle first and returns a neutral
 * value such as false, -1, 0, null, an empty array or an empty string when it is 0. close zeroes
 * the handle before destroying the session, so later calls fall into those neutral results, and
 * the class can be used in try-with-resources.
 */
package com.briteto.pdf.edit;

import android.graphics.Bitmap;

import com.briteto.pdf.PdfCore;

import app.pdf.model.PdfLink;

/**
 * JNI bridge to native ezt-editor page editing.
 */
public final class EzPdfEditorPage implements AutoCloseable {

    static {
        // Reading a static field of PdfCore makes the JVM initialize PdfCore before this class
        // finishes initializing; any Throwable from that is swallowed so this class still loads.
        try {
            final PdfLink[] warmUp = com.briteto.pdf.PdfCore.emptyLinks;
        } catch (Throwable ignored) {
        }
    }

    /**
     * The native session pointer, where 0 means none was opened or close has run. Within this
     * class only open sets a nonzero value, and every wrapper tests it before calling native code.
     */
    public long nativeHandle;

    /**
     * Returns null for a null or empty path without entering native code, and also when the native
     * function is not linked (UnsatisfiedLinkError).
     */
    public static String fontFileMetadata(String fontPath) {
        if (fontPath == null || fontPath.length() == 0) {
            return null;
        }
        try {
            return nativeFontFileMetadata(fontPath);
        } catch (UnsatisfiedLinkError ignored) {
            return null;
        }
    }

    /**
     * Rejects a zero page handle or a negative document handle, and maps a missing native link or
     * a 0 result to null, so callers get either null or an instance with a nonzero handle. For
     * example, open(3, 0) and open(-1, 7) both return null without any native call. The native
     * call takes the page handle before the document handle.
     */
    public static EzPdfEditorPage open(final int docHandle, final long pageHandle) {
        if (pageHandle == 0 || docHandle < 0) {
            return null;
        }
        final long nativePage;
        try {
            nativePage = nativeOpen(pageHandle, docHandle);
        } catch (UnsatisfiedLinkError ignored) {
            return null;
        }
        if (nativePage == 0) {
            return null;
        }
        EzPdfEditorPage p = new EzPdfEditorPage();
        p.nativeHandle = nativePage;
        return p;
    }

    /**
     * The native call receives blockOrder, docHandle, tapX, tapY in that order, which differs from
     * the Java parameter order; a closed session returns false with no native call.
     */
    public boolean beginTextEdit(final float tapX, final int blockOrder, final float tapY, final int docHandle) {
        return nativeHandle != 0 && nativeBeginTextEdit(nativeHandle, blockOrder, docHandle, tapX, tapY);
    }

    public boolean syncCaretAtPoint(final float x, final float y) {
        return nativeHandle != 0 && nativeSyncCaretAtPoint(nativeHandle, x, y);
    }

    /**
     * -1 stands for a closed session here; the native call receives blockOrder ahead of x and y.
     */
    public int hitTestIndex(final float x, final float y, final int blockOrder) {
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeHitTestIndex(nativeHandle, blockOrder, x, y);
    }

    public int caretIndex() {
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeCaretIndex(nativeHandle);
    }

    public boolean setActiveCaret(final int index) {
        return nativeHandle != 0 && nativeSetActiveCaret(nativeHandle, index);
    }

    /**
     * Returns null, not an empty array, when closed, so callers must check for null before reading
     * the bounds.
     */
    public float[] caretBounds() {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeCaretBounds(nativeHandle);
    }

    public boolean replaceActiveRange(final int docHandle, final int end, final int[] ucs) {
        return nativeHandle != 0 && nativeReplaceActiveRange(nativeHandle, docHandle, end, ucs);
    }

    public boolean inputUcs(final int[] ucs) {
        return nativeHandle != 0 && nativeInputUcs(nativeHandle, ucs);
    }

    public boolean newline() {
        return nativeHandle != 0 && nativeNewline(nativeHandle);
    }

    public boolean setRangeStyle(final int docHandle, final int end, final int srcHandle, final int offset, final float length, final int fontId, final int bold, final int flags) {
        return nativeHandle != 0 && nativeSetRangeStyle(nativeHandle, docHandle, end, srcHandle, offset, length, fontId, bold, flags);
    }

    /**
     * Always passes 0 as the second native argument, so callers cannot choose it through this
     * method.
     */
    public boolean deleteChar() {
        return nativeHandle != 0 && nativeDeleteChar(nativeHandle, 0);
    }

    public boolean canUndo() {
        return nativeHandle != 0 && nativeCanUndo(nativeHandle);
    }

    public boolean canRedo() {
        return nativeHandle != 0 && nativeCanRedo(nativeHandle);
    }

    public boolean undo() {
        return nativeHandle != 0 && nativeUndo(nativeHandle);
    }

    public boolean redo() {
        return nativeHandle != 0 && nativeRedo(nativeHandle);
    }

    public boolean saveContent() {
        return nativeHandle != 0 && nativeSaveContent(nativeHandle);
    }

    /**
     * Leaves nativeHandle as it is, so ending a text edit does not close this wrapper.
     */
    public void endTextEdit() {
        if (nativeHandle != 0) {
            nativeEndTextEdit(nativeHandle);
        }
    }

    public void clearInsertStyleOverride() {
        if (nativeHandle != 0) {
            nativeClearInsertStyleOverride(nativeHandle);
        }
    }

    /**
     * The float count moves to the second native slot, right after docHandle and ahead of
     * srcHandle, offset and index.
     */
    public boolean setInsertStyleOverride(final int docHandle, final int srcHandle, final int offset, final int index, final float count) {
        return nativeHandle != 0 && nativeSetInsertStyleOverride(nativeHandle, docHandle, count, srcHandle, offset, index);
    }

    /**
     * Needs at least four values in rectPt. With three, e.g. {0, 0, 100}, it returns -1 before
     * reaching native code. -1 is also the closed-session result, so the return value alone does
     * not tell the two cases apart.
     */
    public int insertText(final float[] rectPt, final String text, final float fontPt, final float letterSpacingRatio, final int fontId, final int colorArgb, final int blockAlignLcR, final boolean bold, final boolean italic, final boolean underline, final boolean strikethrough) {
        if (nativeHandle == 0 || rectPt.length < 4) {
            return -1;
        }
        return nativeInsertText(nativeHandle, rectPt, text, fontPt, letterSpacingRatio, fontId, colorArgb, blockAlignLcR, bold, italic, underline, strikethrough);
    }

    /**
     * Returns -1 for a closed session, a null or empty path, or fewer than four rectangle values.
     * The checks short-circuit in that order, so a null filePath never reaches length().
     */
    public int insertImage(final String filePath, final float[] rectPt) {
        if (nativeHandle == 0 || filePath == null || filePath.length() == 0 || rectPt.length < 4) {
            return -1;
        }
        return nativeInsertImage(nativeHandle, filePath, rectPt);
    }

    /**
     * A closed session reports 0, the same value a page with no blocks would give.
     */
    public int blockCount() {
        if (nativeHandle == 0) {
            return 0;
        }
        return nativeBlockCount(nativeHandle);
    }

    /**
     * Gives an empty array rather than null when closed, so a loop over the result simply runs
     * zero times.
     */
    public int[] orderedBlocks() {
        if (nativeHandle == 0) {
            return new int[0];
        }
        return nativeOrderedBlocks(nativeHandle);
    }

    /**
     * Maps both a closed session and a null native result to an empty string, so callers never
     * receive null here.
     */
    public String blockText(final int offset) {
        if (nativeHandle == 0) {
            return "";
        }
        String out = nativeBlockText(nativeHandle, offset);
        return out != null ? out : "";
    }

    /**
     * Returns null when closed, unlike orderedBlocks, which returns an empty array.
     */
    public float[] blockBounds(final int count) {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeBlockBounds(nativeHandle, count);
    }

    public int[] blockMeta(final int offset) {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeBlockMeta(nativeHandle, offset);
    }

    public boolean setBlockList(final int subtype, final int count) {
        return nativeHandle != 0 && nativeSetBlockList(nativeHandle, subtype, count);
    }

    public boolean setBlockAlignment(final int alignmentRaw, final int fillColor) {
        return nativeHandle != 0 && nativeSetBlockAlignment(nativeHandle, alignmentRaw, fillColor);
    }

    public boolean setBlockLineHeight(final int fillColor, final float alignmentRaw) {
        return nativeHandle != 0 && nativeSetBlockLineHeight(nativeHandle, fillColor, alignmentRaw);
    }

    public boolean setBlockBounds(final int fillColor, final float alignmentRaw, final float src, final float offset, final float width) {
        return nativeHandle != 0 && nativeSetBlockBounds(nativeHandle, fillColor, alignmentRaw, src, offset, width);
    }

    /**
     * The int dy is sent first after the handle, followed by srcOffset and dx.
     */
    public boolean translateBlock(final float srcOffset, final float dx, final int dy) {
        return nativeHandle != 0 && nativeTranslateBlock(nativeHandle, dy, srcOffset, dx);
    }

    public boolean rotateImage(final int fillColor, final boolean alignmentRaw) {
        return nativeHandle != 0 && nativeRotateImage(nativeHandle, fillColor, alignmentRaw);
    }

    /**
     * Passes style through only when it holds at least six values. A shorter array, e.g. length 4,
     * reaches native code as null instead of causing a false return.
     */
    public boolean setImageClip(final int fillColor, final int alignmentRaw, final float src, final float offset, final float width, final float count, final float length, final float fontId, final int color, final float[] style) {
        if (nativeHandle == 0) {
            return false;
        }
        float[] styleCopy = style.length >= 6 ? style : null;
        return nativeSetImageClip(nativeHandle, fillColor, alignmentRaw, src, offset, width, count, length, fontId, color, styleCopy);
    }

    /**
     * A closed session yields an empty array here, whereas blockBounds yields null, so the two
     * results need different checks.
     */
    public float[] imageClip(final int srcOffset) {
        if (nativeHandle == 0) {
            return new float[0];
        }
        return nativeGetImageClip(nativeHandle, srcOffset);
    }

    /**
     * Needs an open session and at least six values in out; anything less returns false with no
     * native call.
     */
    public boolean setImageMatrix(final int srcOffset, final float[] out) {
        if (nativeHandle != 0 && out.length >= 6) {
            return nativeSetImageMatrix(nativeHandle, srcOffset, out);
        }
        return false;
    }

    public float[] imageMatrix(final int srcOffset) {
        if (nativeHandle == 0) {
            return new float[0];
        }
        return nativeImageMatrix(nativeHandle, srcOffset);
    }

    /**
     * An empty byte array returns false before reaching native code.
     */
    public boolean replaceImage(final int fillColor, final byte[] sortedBlockCount) {
        if (nativeHandle == 0 || sortedBlockCount.length == 0) {
            return false;
        }
        return nativeReplaceImage(nativeHandle, fillColor, sortedBlockCount);
    }

    public boolean deleteBlock(final int fillColor) {
        return nativeHandle != 0 && nativeDeleteBlock(nativeHandle, fillColor);
    }

    public boolean canJoinBlocks(final int count, final int offset) {
        return nativeHandle != 0 && nativeCanJoinBlocks(nativeHandle, count, offset);
    }

    public boolean joinBlocks(final int count, final int dy) {
        return nativeHandle != 0 && nativeJoinBlocks(nativeHandle, count, dy);
    }

    public int blockOrderIndex(final int fillColor) {
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeBlockOrderIndex(nativeHandle, fillColor);
    }

    public boolean moveBlockToOrderIndex(final int fillColor, final int length) {
        return nativeHandle != 0 && nativeMoveBlockToOrderIndex(nativeHandle, fillColor, length);
    }

    public String[] fontInfoAt(final int srcOffset, final int offset) {
        if (nativeHandle == 0) {
            return new String[0];
        }
        return nativeFontInfoAt(nativeHandle, srcOffset, offset);
    }

    /**
     * Always passes 0 and Integer.MAX_VALUE as the last two native arguments, so callers cannot
     * narrow them through this method.
     */
    public int[] styleRuns(final int srcOffset) {
        if (nativeHandle == 0) {
            return new int[0];
        }
        return nativeStyleRuns(nativeHandle, srcOffset, 0, Integer.MAX_VALUE);
    }

    public int[] caretStyle() {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeCaretStyle(nativeHandle);
    }

    public float[] selectionRects(final int count, final int offset) {
        if (nativeHandle == 0) {
            return new float[0];
        }
        return nativeSelectionRects(nativeHandle, count, offset);
    }

    /**
     * Like blockText, turns a closed session or a null native string into "".
     */
    public String lastError() {
        if (nativeHandle == 0) {
            return "";
        }
        String e = nativeLastError(nativeHandle);
        return e != null ? e : "";
    }

    /**
     * The byte array goes before dy in the native call; -1 means the session is closed.
     */
    public int addFont(final int dy, final byte[] tempFile) {
        if (nativeHandle == 0) {
            return -1;
        }
        return nativeAddFont(nativeHandle, tempFile, dy);
    }

    /**
     * Inserts 0.0f as the second and third float arguments, so the six native floats are offset,
     * 0, 0, sourceWidth, cropH, count.
     */
    public boolean renderBlock(final int src, final Bitmap fillColor, final float offset, final float sourceWidth, final float cropH, final float count) {
        if (nativeHandle == 0) {
            return false;
        }
        return nativeRenderBlock(nativeHandle, src, fillColor, offset, 0.0f, 0.0f, sourceWidth, cropH, count);
    }

    /**
     * The ten native floats are src, i, offset, cropW, cropH, then 0.0f twice, then sourceHeight,
     * cropLeft, count.
     */
    public boolean renderBlockResized(final int fillColor, final Bitmap srcOffset, final float src, final float i, final float offset, final float cropW, final float cropH, final float sourceHeight, final float cropLeft, final float count) {
        if (nativeHandle == 0) {
            return false;
        }
        return nativeRenderBlockResized(nativeHandle, fillColor, srcOffset, src, i, offset, cropW, cropH, 0.0f, 0.0f, sourceHeight, cropLeft, count);
    }

    /**
     * Has the same shape as renderBlockResized: 0.0f fills the sixth and seventh float slots,
     * between cropH and count.
     */
    public boolean renderUnderlay(final int length, final Bitmap src, final float offset, final float ty, final float dy, final float sourceWidth, final float cropH, final float count, final float cropLeft, final float sourceHeight) {
        if (nativeHandle == 0) {
            return false;
        }
        return nativeRenderUnderlay(nativeHandle, length, src, offset, ty, dy, sourceWidth, cropH, 0.0f, 0.0f, count, cropLeft, sourceHeight);
    }

    public float[] activeTextBounds() {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeActiveTextBounds(nativeHandle);
    }

    public String wrapPreview(final int pointer, final float widthPt) {
        if (nativeHandle == 0) {
            return null;
        }
        return nativeWrapPreview(nativeHandle, pointer, widthPt);
    }

    /**
     * Copies the handle and zeroes the field before nativeDestroy. A second close, or any call
     * after close, then sees 0 and skips native code instead of reaching a destroyed session.
     */
    @Override
    public void close() {
        final long nativePage = nativeHandle;
        nativeHandle = 0;
        if (nativePage != 0) {
            nativeDestroy(nativePage);
        }
    }

    /**
     * Passes 14.0f for both trailing float arguments; -1 means the session is closed.
     */
    public int duplicateBlock(final int fillColor) {
        return nativeHandle == 0 ? -1 : nativeDuplicateBlock(nativeHandle, fillColor, 14.0f, 14.0f);
    }

    /**
     * Used only by fontFileMetadata, the one entry point that needs no open session.
     */
    private static native String nativeFontFileMetadata(String fontPath);

    private static native long nativeOpen(long absX, int i);

    private static native boolean nativeBeginTextEdit(long offset, int sourceWidth, int i, float cropWidth, float dy);

    private static native boolean nativeSyncCaretAtPoint(long count, float alignmentRaw, float pageIndex);

    private static native int nativeHitTestIndex(long r, int x, float y, float offset);

    private static native int nativeCaretIndex(long count);

    private static native boolean nativeSetActiveCaret(long sourceWidth, int index);

    private static native float[] nativeCaretBounds(long count);

    private static native float[] nativeCaretBoundsAt(long offset, int sourceWidth, int i);

    private static native boolean nativeReplaceActiveRange(long offset, int sourceWidth, int i, int[] cropWidth);

    private static native boolean nativeInputUcs(long r, int[] x);

    private static native boolean nativeNewline(long offset);

    private static native boolean nativeSetRangeStyle(long v, int offset, int sourceWidth, int i, int cropWidth, float dy, int b, int cropH, int flags);

    private static native boolean nativeDeleteChar(long count, int alignmentRaw);

    private static native boolean nativeCanUndo(long sourceWidth);

    private static native boolean nativeCanRedo(long sourceWidth);

    private static native boolean nativeUndo(long offset);

    private static native boolean nativeRedo(long r);

    private static native boolean nativeSaveContent(long offset);

    private static native void nativeEndTextEdit(long sourceWidth);

    private static native int nativeSelectBlock(long r, float x, float y, int flags);

    private static native boolean nativeSetInsertStyleOverride(long r, int docHandle, float offset, int srcHandle, int i, int b);

    private static native void nativeClearInsertStyleOverride(long sourceWidth);

    private static native int nativeInsertText(long r, float[] offset, String docHandle, float sourceWidth, float i, int cropWidth, int dy, int cropH, boolean b, boolean cropLeft, boolean lineHeight, boolean i2);

    private static native int nativeInsertImage(long r, String path, float[] rectPt);

    private static native int nativeBlockCount(long offset);

    private static native int[] nativeOrderedBlocks(long r);

    private static native String nativeBlockText(long offset, int sourceWidth);

    private static native float[] nativeBlockBounds(long r, int docHandle);

    private static native int[] nativeBlockMeta(long offset, int sourceWidth);

    private static native boolean nativeSetBlockList(long r, int j, int dy);

    private static native boolean nativeSetBlockAlignment(long r, int j, int dy);

    private static native boolean nativeSetBlockLineHeight(long offset, int sourceWidth, float i);

    private static native boolean nativeSetBlockBounds(long offset, int sourceWidth, float i, float r, float length, float imageWidth);

    private static native boolean nativeTranslateBlock(long j, int k, float cropWidth, float dy);

    private static native boolean nativeRotateImage(long offset, int sourceWidth, boolean i);

    private static native boolean nativeSetImageClip(long r, int k, int j, float cropWidth, float dy, float length, float imageHeight, float b, float cropH, int cropLeft, float[] lineHeight);

    private static native float[] nativeGetImageClip(long offset, int sourceWidth);

    private static native boolean nativeSetImageMatrix(long r, int offset, float[] x);

    private static native float[] nativeImageMatrix(long offset, int sourceWidth);

    private static native boolean nativeReplaceImage(long offset, int sourceWidth, byte[] i);

    private static native boolean nativeDeleteBlock(long offset, int sourceWidth);

    private static native boolean nativeCanJoinBlocks(long r, int j, int dy);

    private static native boolean nativeJoinBlocks(long r, int j, int dy);

    private static native int nativeBlockOrderIndex(long offset, int sourceWidth);

    private static native boolean nativeMoveBlockToOrderIndex(long v, int offset, int sourceWidth);

    private static native String[] nativeFontInfoAt(long offset, int sourceWidth, int i);

    private static native int[] nativeStyleRuns(long offset, int sourceWidth, int i, int length);

    private static native int[] nativeCaretStyle(long sourceWidth);

    private static native float[] nativeSelectionRects(long r, int dy, int j);

    private static native String nativeLastError(long offset);

    private static native int nativeAddFont(long r, byte[] allDataBytes, int dy);

    private static native boolean nativeRenderBlock(long r, int docHandle, Bitmap canvasBitmap, float canvasW, float scale, float cropW, float imageWidth, float cropH, float imageHeight);

    private static native boolean nativeRenderBlockResized(long r, int canvasBitmap, Bitmap mat, float imageWidthPt, float imageHeightPt, float newX, float newY, float srcWidthPt, float cropW, float cropH, float sourceHeight, float targetWidth, float targetHeight);

    private static native boolean nativeRenderUnderlay(long r, int canvasBitmap, Bitmap mat, float x, float y, float scale, float imageWidthPt, float imageHeightPt, float targetWidth, float cropW, float cropH, float targetHeight, float cropLeft);

    private static native float[] nativeActiveTextBounds(long offset);

    private static native String nativeWrapPreview(long offset, int sourceWidth, float i);

    private static native boolean nativeRenderWrapPreview(long r, int offset, Bitmap documentHandle, float imageWidth, float i, float cropX, float s, float cropY);

    private static native boolean nativeCropImage(long offset, int sourceWidth, float i, float cropY, float cropX, float cropW);

    private static native void nativeDestroy(long offset);

    private static native int nativeDuplicateBlock(long handle, int blockId, float offsetX, float offsetY);
}
