package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;
import java.util.List;

import anchors.Anchor;
import app.util3.CollectionUtils;
import blocks.GlyphRun;
import blocks.TextBlock;
import chrome.SymbolState;
import editor.input.EditMode;
import regions.RegionList;

/**
 * State of the active text editing session.
 */
public final class EditState {
    public boolean cacheDirty;
    public Bitmap pageBitmap;
    public float lineSpacing;
    public boolean pageBitmapSet;
    public boolean caretActive;
    public float dragStartX;
    public float dragStartY;
    /** View x of the current gesture's touch-down (its y is kept in lineSpacing); for slop and tap tests. */
    public float downX;
    /** View point of the gesture's last event; advances on each move, so moves apply incremental deltas. */
    public float marginLeft;
    public float marginTop;
    public boolean dragging;
    public boolean isPanning;
    public boolean isZooming;
    public float scrollX;
    public int lineCount;
    public float scrollY;
    public boolean hasSelection;
    /**
     * Set when the text editor asked for the soft keyboard; the activity clears it once its
     * chrome is laid out and redraws the editor around the keyboard.
     */
    public boolean keyboardRequested;
    /**
     * Whether the highlight of a distinct text selection is drawn while editing (BlockRenderer);
     * nothing in the editor turns it off.
     */
    public boolean showSelection = true;
    /** Runs on {@link #notifyChanged()}; the session (ContentNode) sets it to refresh its chrome. */
    public Runnable changeListener;
    public String selectedText;
    /** Token handed to the image insert queued by a tap; its result is matched against it. */
    public int imageInsertId;
    /** Path of the picked image whose insert is still queued; null when none is in flight. */
    public String pendingImagePath;
    /**
     * Token of the new text draft (InsertText mode) that the next insert is queued with; moves on
     * in {@link #commitPendingText()} once a draft has been handed to the queue, so a late result
     * can be told from the draft being typed now.
     */
    public int draftIndex;
    /** Line of the caret's anchor while a selection is dragged; -1 when there is none. */
    public int anchorLine = -1;
    /** Selection handle being dragged (start or end); -1 when no handle is held. */
    public int dragHandle = -1;
    /** Set once the current gesture has scrolled the page, so its touch-up is no tap. */
    public boolean scrolled;
    /** Set once the current gesture was taken as a long press. */
    public boolean longPressed;
    /** Taps counted in the current multi-tap (double tap selects a word). */
    public int tapCount;
    public float pageWidth;
    public String lastText;
    public float scaleFactor;
    public float baselineOffset;
    public float fontSize;
    public float offsetX;
    public float offsetY;
    public int generation;
    public boolean isVisible;
    public boolean isBusy;
    public Bitmap blockBitmap;
    public TextBlock activeBlock;
    public float blockRotation;
    public int blockVersion;
    public TextBlock lastBlock;
    public boolean isDirty;
    public TextBlock anchorBlock;
    public int pageSlot;
    public String pendingText;
    public float pendingWidth;
    public boolean modified;
    public boolean canUndo;
    public Bitmap previewBitmap;
    public boolean isLoading;
    public boolean hasAnchor;
    public float pendingOffset;
    public int textPosition;
    public boolean needsLayout;
    public boolean isFocused;
    public boolean hasGeometry;
    /** True while sourceRect holds the engine's bounds of the edited text (the native session's highlight). */
    public boolean hasHighlight;
    public Bitmap layoutBitmap;
    public boolean hasSource;
    public boolean isActive = true;
    public EditMode mode = EditMode.EditText;
    public int pageLayoutMode = 1;
    // 0: no block, 1: text block, 2: image block
    public int editState = 0;
    /** editState as it was at the current gesture's touch-down; a drag may start only on a block of that kind. */
    public int savedEditState;
    /** Set when the last finished drag moved an image block. */
    public boolean imageMoved;
    public final ArrayList undoStack = new ArrayList();
    public final ArrayList selectedBlocks = new ArrayList();
    public final RectF selectionBounds = new RectF();
    public final RegionList regionTracker = new RegionList(7);
    public int pageIndex = -1;
    public int anchorIndex = -1;
    public int lastIndex = -1;
    public final RectF tempRect = new RectF();
    public final RectF sourceRect = new RectF();
    public RectF[] charRects = new RectF[0];
    public RectF[] lineRects = new RectF[0];
    public final RectF cachedRect = new RectF();
    public final RectF viewRect = new RectF();
    public int blockIndex = -1;
    public int lineIndex = -1;
    public int selectionStart = -1;
    public int selectionEnd = -1;
    public GlyphRun[] glyphRuns = new GlyphRun[0];
    public int caretOffset = 0;
    public int lineStart = -1;
    public int startLine = 0;
    public int columnCount = 0;
    public int rowCount = 0;
    public final RectF clipRect = new RectF();
    public final ArrayList pendingRects = new ArrayList();
    public final RectF blockRect = new RectF();
    public int blockPageB = -1;
    public int blockPageA = -1;
    public final RectF cachedBlockRect = new RectF();
    public int cachedBlockA = -1;
    public int cachedBlockB = -1;
    public int cachedPageA = -1;
    public int cachedPageB = -1;
    public final RectF previewRect = new RectF();
    public final ArrayList bitmapCache;
    public final ArrayList rectCache;
    public final ArrayList runCache;
    public int cacheVersion;
    public final RectF layoutRect;
    public int layoutBlockB;
    public int layoutBlockA;
    public final Matrix baseMatrix;
    public final Matrix currentMatrix;
    public Anchor transform;
    public int caretIndex;
    public final SpannableStringBuilder textBuffer;
    public final SymbolState selectionState;
    public final RectF defaultMarginRect;
    public final RectF defaultPaddingRect;
    public float pageAspect;
    public int hitCount;
    public int hitIndex;
    public final RectF hitRect;
    /** Whether the selection's action menu is shown; BlockFormatter.closeMenu clears it. */
    public boolean menuShown;

    /**
     * All index fields start at -1, meaning no page, block or line.
     */
    public EditState() {
        new RectF();
        this.bitmapCache = new ArrayList();
        this.rectCache = new ArrayList();
        this.runCache = new ArrayList();
        this.cacheVersion = -1;
        this.layoutRect = new RectF();
        this.layoutBlockB = -1;
        this.layoutBlockA = -1;
        this.baseMatrix = new Matrix();
        this.currentMatrix = new Matrix();
        this.transform = Anchor.empty();
        this.caretIndex = 0;
        this.textBuffer = new SpannableStringBuilder();
        SymbolState symbolState = new SymbolState(3);
        symbolState.symbol = -1;
        symbolState.freq = -1;
        symbolState.successor = -1;
        this.selectionState = symbolState;
        this.defaultMarginRect = new RectF(0.1f, 0.34f, 0.9f, 0.58f);
        this.defaultPaddingRect = new RectF(0.12f, 0.08f, 0.88f, 0.29f);
        // 1.3333334f is 4/3 rounded to a float.
        this.pageAspect = 1.3333334f;
        this.hitCount = 0;
        this.hitIndex = -1;
        this.hitRect = new RectF();
    }

    /**
     * A new generation discards the previous hit result: count 0, index -1 and an empty rect.
     */
    public final void bumpGeneration() {
        this.generation++;
        this.hitCount = 0;
        this.hitIndex = -1;
        this.hitRect.setEmpty();
    }

    /**
     * Recycles the layout bitmap only if it is not already recycled. Clearing its rect and owner
     * indices makes isLayoutValid fail until a new one is stored. This also clears cacheDirty.
     */
    public final void recycleLayoutBitmap() {
        Bitmap bitmap = this.layoutBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.layoutBitmap.recycle();
        }
        this.layoutBitmap = null;
        this.layoutRect.setEmpty();
        this.layoutBlockB = -1;
        this.layoutBlockA = -1;
        this.cacheDirty = false;
    }

    /**
     * Scroll is always reset. keepCache true leaves the block, preview and cached bitmaps
     * untouched.
     */
    public final void resetState(boolean keepCache) {
        this.hasSelection = false;
        this.caretOffset = 0;
        this.lineStart = -1;
        this.startLine = 0;
        this.columnCount = 0;
        this.rowCount = 0;
        this.caretIndex = 0;
        this.lastBlock = null;
        this.anchorBlock = null;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.clipRect.setEmpty();
        this.pendingRects.clear();
        this.baseMatrix.reset();
        this.currentMatrix.reset();
        this.transform = Anchor.empty();
        this.caretActive = false;
        this.dragStartX = 0.0f;
        this.dragStartY = 0.0f;
        this.dragging = false;
        this.resetScroll();
        if (!keepCache) {
            this.resetCache();
        }
    }

    /**
     * Drops the page bitmap reference without recycling it.
     */
    public final void clearDrawState() {
        this.selectionState.reset();
        this.needsLayout = false;
        this.isFocused = false;
        this.hasGeometry = false;
        this.hasHighlight = false;
        this.tempRect.setEmpty();
        this.hasSource = false;
        this.sourceRect.setEmpty();
        this.viewRect.setEmpty();
        this.pageBitmapSet = false;
        this.pageBitmap = null;
        this.cachedRect.setEmpty();
    }

    /**
     * Recycles every cached bitmap, skipping null entries, then empties the three caches and sets
     * the version to -1, meaning nothing is cached.
     */
    public final void clearBitmapCache(boolean recycleLayout) {
        int n = 0;
        while (n < this.bitmapCache.size()) {
            Bitmap bitmap = (Bitmap) this.bitmapCache.get(n);
            if (bitmap != null) {
                bitmap.recycle();
            }
            ++n;
        }
        this.bitmapCache.clear();
        this.rectCache.clear();
        this.runCache.clear();
        this.cacheVersion = -1;
        if (recycleLayout) {
            this.recycleLayoutBitmap();
        }
    }

    /**
     * Recycles both bitmaps, drops the active block, sets the state to "no block" and empties the
     * selected blocks.
     */
    public final void clearSelection() {
        this.recycleBlockBitmap();
        this.recycleLayoutBitmap();
        this.activeBlock = null;
        this.editState = 0;
        this.regionTracker.getClass();
        RegionList.update(this.selectedBlocks, null, this.selectionBounds);
    }

    public final void resetScroll() {
        this.isPanning = false;
        this.isZooming = false;
        this.scrollX = 0.0f;
        this.scrollY = 0.0f;
    }

    /**
     * Both flags are computed first because they read blockRect and cacheDirty, which are cleared
     * just below. The block bitmap survives only when no block rect was recorded and it belongs to
     * the active block.
     */
    public final void resetCache() {
        boolean empty = this.blockRect.isEmpty();
        // The layout bitmap survives only if it is valid for the active image block and either no
        // block rect was recorded or the cache is dirty.
        boolean keepLayout = this.isLayoutValid(this.activeBlock) && (empty || this.cacheDirty);
        TextBlock textBlock = this.activeBlock;
        boolean sameBlock = textBlock != null && this.cachedBlockA == textBlock.pageIndex && this.cachedBlockB == textBlock.blockIndex;
        boolean keepBlockBitmap = empty && sameBlock;
        this.cacheDirty = false;
        this.blockRect.setEmpty();
        this.blockPageB = -1;
        this.blockPageA = -1;
        if (!keepBlockBitmap) {
            this.recycleBlockBitmap();
        }
        this.pendingText = null;
        // NaN marks that no pending width is set.
        this.pendingWidth = Float.NaN;
        this.cachedPageA = -1;
        this.cachedPageB = -1;
        Bitmap bitmap = this.previewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = null;
        this.previewRect.setEmpty();
        this.pendingOffset = 0.0f;
        this.clearBitmapCache(!keepLayout);
    }

    /**
     * blockVersion increases on every call, even when no bitmap is held.
     */
    public final void recycleBlockBitmap() {
        ++this.blockVersion;
        Bitmap bitmap = this.blockBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            this.blockBitmap.recycle();
        }
        this.blockBitmap = null;
        this.cachedBlockRect.setEmpty();
        this.blockRotation = 0.0f;
        this.cachedBlockA = -1;
        this.cachedBlockB = -1;
    }

    /**
     * True while loading, while a block is active or selected, or while the selection state is
     * distinct.
     */
    public final boolean hasPendingState() {
        return this.isLoading || this.editState != 0 || this.activeBlock != null || !this.selectedBlocks.isEmpty() || this.selectionState.isDistinct();
    }

    /**
     * Valid when 0 <= start <= end <= buffer length. For example, with length 5, (2, 5) is valid
     * but (3, 2) and (-1, 2) are not.
     */
    public final boolean hasValidSelection() {
        int n = this.selectionStart;
        return n >= 0 && this.selectionEnd >= n && this.selectionEnd <= this.textBuffer.length();
    }

    /**
     * A layout bitmap applies only to an image block, and only to the block whose page and block
     * indices it was made for.
     */
    public final boolean isLayoutValid(TextBlock textBlock) {
        return textBlock != null && textBlock.isImage() && this.layoutBitmap != null && !this.layoutBitmap.isRecycled() && !this.layoutRect.isEmpty() && this.layoutBlockB == textBlock.blockIndex && this.layoutBlockA == textBlock.pageIndex;
    }

    /**
     * True when the engine returned rects for the distinct selection (charRects, page space),
     * so the highlight can be drawn from them rather than from the laid-out text.
     */
    public final boolean hasSelectionRect() {
        return !this.selectionRect().isEmpty();
    }

    /** Union of the engine's rects of the selected text (charRects); empty when there are none. */
    public final RectF selectionRect() {
        RectF out = new RectF();
        for (RectF r : this.charRects) {
            if (r != null && !r.isEmpty()) {
                out.union(r);
            }
        }
        return out;
    }

    /** Tells the session the selection or active block changed, so its chrome refreshes. */
    public final void notifyChanged() {
        Runnable listener = this.changeListener;
        if (listener != null) {
            listener.run();
        }
    }

    public final boolean hasMultipleBlocks() {
        return this.selectedBlocks.size() > 1;
    }

    public final boolean isSelected(TextBlock textBlock) {
        return textBlock != null && (textBlock == this.activeBlock || this.selectedBlocks.contains(textBlock));
    }

    /**
     * Recycles both bitmaps and replaces the selection. The edit state becomes 0 when the list is
     * empty, 2 for an image block and 1 otherwise.
     */
    public final void setSelection(List objectList) {
        this.recycleBlockBitmap();
        this.recycleLayoutBitmap();
        this.regionTracker.getClass();
        ArrayList selectedBlocks = this.selectedBlocks;
        RegionList.update(selectedBlocks, objectList, this.selectionBounds);
        TextBlock textBlock = selectedBlocks.isEmpty() ? null : (TextBlock) CollectionUtils.getItem(1, selectedBlocks);
        this.activeBlock = textBlock;
        int n = textBlock == null ? 0 : (textBlock.isImage() ? 2 : 1);
        this.editState = n;
    }

    /**
     * Moves the active block to {@code index} of the page's block stack ({@link #undoStack},
     * bottom first), shifting the blocks between. False, and nothing moves, when no block is
     * active, it is not in the stack or the index is outside it. Example: [A, B, C] with A active
     * and index 2 gives [B, C, A].
     */
    public final boolean moveSelectedTo(int index) {
        int from = this.activeBlock == null ? -1 : this.undoStack.indexOf(this.activeBlock);
        if (from < 0 || index < 0 || index >= this.undoStack.size()) {
            return false;
        }
        this.undoStack.add(index, this.undoStack.remove(from));
        return true;
    }

    /**
     * Cached bitmaps are kept only if they belong to the new block's page and block index. The
     * selection becomes just this block, or empty for null.
     */
    public final void setActiveBlock(TextBlock textBlock) {
        if (this.blockBitmap != null && (textBlock == null || textBlock.blockIndex != this.cachedBlockB || textBlock.pageIndex != this.cachedBlockA)) {
            this.recycleBlockBitmap();
        }
        if (this.layoutBitmap != null && (textBlock == null || textBlock.blockIndex != this.layoutBlockB || textBlock.pageIndex != this.layoutBlockA)) {
            this.recycleLayoutBitmap();
        }
        this.activeBlock = textBlock;
        this.editState = textBlock == null ? 0 : (textBlock.isImage() ? 2 : 1);
        this.regionTracker.getClass();
        ArrayList arrayList = new ArrayList();
        if (textBlock != null) {
            arrayList.add(textBlock);
        }
        RegionList.update(this.selectedBlocks, arrayList, this.selectionBounds);
    }

    /**
     * Ends text input without persisting: the editor leaves its editing state and drops a
     * pending keyboard request, so nothing reopens the keyboard for the cancelled edit.
     */
    public final void cancelInput() {
        this.isLoading = false;
        this.keyboardRequested = false;
        this.isFocused = false;
    }

    /** Shows or hides the caret (the blink phase BlockRenderer draws it in). */
    public final void setCursorVisible(boolean visible) {
        this.isVisible = visible;
    }

    /**
     * Drops the IME's composing region from the text buffer; -1/-1 marks no composing range and
     * the line rects that described it are emptied.
     */
    public final void clearComposing() {
        BaseInputConnection.removeComposingSpans(this.textBuffer);
        this.selectionStart = -1;
        this.selectionEnd = -1;
        this.lineRects = new RectF[0];
    }

    /** Clears the drawn highlights: the native text bounds and the selected text's rects. */
    public final void clearHighlights() {
        this.hasHighlight = false;
        this.sourceRect.setEmpty();
        this.charRects = new RectF[0];
    }

    /**
     * The new draft was handed to the queue by endEdit (InsertTextTask): it is no longer the
     * draft in edit, and the next draft gets the next token.
     */
    public final void commitPendingText() {
        this.isFocused = false;
        this.draftIndex++;
    }
}
