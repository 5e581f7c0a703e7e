// Stand-in for the page editor of the native library libezpdf behind
// com.briteto.pdf.edit.EzPdfEditorPage: under Robolectric this shadow gives its native methods
// Java bodies (EzPdfEditorNative, on Apache PDFBox). Natives not listed here keep Robolectric's
// default answer (0, false or null: nothing done). Register it with
// shadows=nativestub.ezpdf.ShadowEzPdfEditorPage and instrumentedPackages=com.briteto.pdf.
package nativestub.ezpdf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Java bodies for EzPdfEditorPage's natives: open, insert text and images, fonts, undo/redo, save,
 * errors, the saved text and drawn images as blocks (count, text, bounds, facts), an image's matrix
 * and clip, editing a line's text (begin edit at a caret, replace range, type, new line, delete the
 * character before the caret, move the caret, style, end) and deleting a block. A style may also
 * be set at the caret for the text typed next (insert style override) and cleared. Text blocks are
 * duplicated, moved and given new bounds. Images are turned, moved and replaced, and blocks moved
 * in the page's drawing order. It also sets a text block's alignment, list style and line height,
 * which the page draws as it saves.
 */
@Implements(className = "com.briteto.pdf.edit.EzPdfEditorPage", isInAndroidSdk = false)
public class ShadowEzPdfEditorPage {

    /** The document handle comes first, then the page index. */
    @Implementation
    protected static long nativeOpen(long documentHandle, int pageIndex) {
        return EzPdfEditorNative.open(documentHandle, pageIndex);
    }

    @Implementation
    protected static int nativeInsertText(long handle, float[] rect, String text, float size, float letterSpacing,
            int fontId, int color, int align, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
        return EzPdfEditorNative.insertText(handle, rect, text, size, color, bold, italic);
    }

    @Implementation
    protected static int nativeAddFont(long handle, byte[] data, int fontId) {
        return EzPdfEditorNative.addFont(handle, data, fontId);
    }

    @Implementation
    protected static boolean nativeCanUndo(long handle) {
        return EzPdfEditorNative.canUndo(handle);
    }

    @Implementation
    protected static boolean nativeCanRedo(long handle) {
        return EzPdfEditorNative.canRedo(handle);
    }

    @Implementation
    protected static boolean nativeUndo(long handle) {
        return EzPdfEditorNative.undo(handle);
    }

    @Implementation
    protected static boolean nativeRedo(long handle) {
        return EzPdfEditorNative.redo(handle);
    }

    @Implementation
    protected static boolean nativeSaveContent(long handle) {
        return EzPdfEditorNative.saveContent(handle);
    }

    @Implementation
    protected static int nativeBlockCount(long handle) {
        return EzPdfEditorNative.blockCount(handle);
    }

    @Implementation
    protected static String nativeBlockText(long handle, int block) {
        return EzPdfEditorNative.blockText(handle, block);
    }

    @Implementation
    protected static float[] nativeBlockBounds(long handle, int block) {
        return EzPdfEditorNative.blockBounds(handle, block);
    }

    @Implementation
    protected static int[] nativeBlockMeta(long handle, int block) {
        return EzPdfEditorNative.blockMeta(handle, block);
    }

    @Implementation
    protected static float[] nativeImageMatrix(long handle, int block) {
        return EzPdfEditorNative.imageMatrix(handle, block);
    }

    @Implementation
    protected static float[] nativeGetImageClip(long handle, int block) {
        return EzPdfEditorNative.imageClip(handle, block);
    }

    @Implementation
    protected static boolean nativeSetImageClip(long handle, int block, int shape, float left, float top,
            float right, float bottom, float pivotX, float pivotY, int rotation, float[] matrix) {
        return EzPdfEditorNative.setImageClip(handle, block, shape, left, top, right, bottom, pivotX, pivotY,
                rotation, matrix);
    }

    @Implementation
    protected static boolean nativeRotateImage(long handle, int block, boolean clockwise) {
        return EzPdfEditorNative.rotateImage(handle, block, clockwise);
    }

    @Implementation
    protected static boolean nativeSetImageMatrix(long handle, int block, float[] matrix) {
        return EzPdfEditorNative.setImageMatrix(handle, block, matrix);
    }

    @Implementation
    protected static boolean nativeReplaceImage(long handle, int block, byte[] data) {
        return EzPdfEditorNative.replaceImage(handle, block, data);
    }

    @Implementation
    protected static int[] nativeOrderedBlocks(long handle) {
        return EzPdfEditorNative.orderedBlocks(handle);
    }

    @Implementation
    protected static int nativeBlockOrderIndex(long handle, int block) {
        return EzPdfEditorNative.blockOrderIndex(handle, block);
    }

    @Implementation
    protected static boolean nativeMoveBlockToOrderIndex(long handle, int block, int index) {
        return EzPdfEditorNative.moveBlockToOrderIndex(handle, block, index);
    }

    /**
     * The stand-in hit-tests no glyphs: -1, the engine's "no char here", so the editor measures
     * its own layout (Robolectric's default 0 would put every tapped caret at the start).
     */
    @Implementation
    protected static int nativeHitTestIndex(long handle, int block, float x, float y) {
        return -1;
    }

    /** The caret of the open text edit, in code points; -1 without one. */
    @Implementation
    protected static int nativeCaretIndex(long handle) {
        return EzPdfEditorNative.caretIndex(handle);
    }

    @Implementation
    protected static boolean nativeSetActiveCaret(long handle, int index) {
        return EzPdfEditorNative.setActiveCaret(handle, index);
    }

    @Implementation
    protected static boolean nativeInputUcs(long handle, int[] ucs) {
        return EzPdfEditorNative.inputUcs(handle, ucs);
    }

    @Implementation
    protected static boolean nativeNewline(long handle) {
        return EzPdfEditorNative.newline(handle);
    }

    /** The second argument is always 0 (the character before the caret, as backspace deletes). */
    @Implementation
    protected static boolean nativeDeleteChar(long handle, int direction) {
        return EzPdfEditorNative.deleteChar(handle);
    }

    @Implementation
    protected static boolean nativeDeleteBlock(long handle, int block) {
        return EzPdfEditorNative.deleteBlock(handle, block);
    }

    /** The offsets are page points (the editor passes 14, 14); the copy's index, or -1. */
    @Implementation
    protected static int nativeDuplicateBlock(long handle, int block, float dx, float dy) {
        return EzPdfEditorNative.duplicateBlock(handle, block, dx, dy);
    }

    @Implementation
    protected static boolean nativeTranslateBlock(long handle, int block, float dx, float dy) {
        return EzPdfEditorNative.translateBlock(handle, block, dx, dy);
    }

    @Implementation
    protected static boolean nativeSetBlockBounds(long handle, int block, float left, float top, float right,
            float bottom) {
        return EzPdfEditorNative.setBlockBounds(handle, block, left, top, right, bottom);
    }

    /** The tap point is not used: the caret index places the caret. */
    @Implementation
    protected static boolean nativeBeginTextEdit(long handle, int block, int caret, float x, float y) {
        return EzPdfEditorNative.beginTextEdit(handle, block, caret);
    }

    @Implementation
    protected static boolean nativeReplaceActiveRange(long handle, int start, int end, int[] ucs) {
        return EzPdfEditorNative.replaceActiveRange(handle, start, end, ucs);
    }

    @Implementation
    protected static boolean nativeSetRangeStyle(long handle, int block, int start, int end, int mask, float size,
            int color, int fontId, int flags) {
        return EzPdfEditorNative.setRangeStyle(handle, block, start, end, mask, size, color, fontId, flags);
    }

    /** Natively the size follows the mask, then colour, font id and flags, as in a range style. */
    @Implementation
    protected static boolean nativeSetInsertStyleOverride(long handle, int mask, float size, int color, int fontId,
            int flags) {
        return EzPdfEditorNative.setInsertStyleOverride(handle, mask, fontId, flags);
    }

    @Implementation
    protected static void nativeClearInsertStyleOverride(long handle) {
        EzPdfEditorNative.clearInsertStyleOverride(handle);
    }

    @Implementation
    protected static void nativeEndTextEdit(long handle) {
        EzPdfEditorNative.endTextEdit(handle);
    }

    @Implementation
    protected static boolean nativeSetBlockAlignment(long handle, int block, int alignment) {
        return EzPdfEditorNative.setBlockAlignment(handle, block, alignment);
    }

    @Implementation
    protected static boolean nativeSetBlockList(long handle, int block, int style) {
        return EzPdfEditorNative.setBlockList(handle, block, style);
    }

    @Implementation
    protected static boolean nativeSetBlockLineHeight(long handle, int block, float lineHeight) {
        return EzPdfEditorNative.setBlockLineHeight(handle, block, lineHeight);
    }

    @Implementation
    protected static int nativeInsertImage(long handle, String path, float[] rect) {
        return EzPdfEditorNative.insertImage(handle, path, rect);
    }

    @Implementation
    protected static String nativeLastError(long handle) {
        return EzPdfEditorNative.lastError(handle);
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        EzPdfEditorNative.destroy(handle);
    }
}
