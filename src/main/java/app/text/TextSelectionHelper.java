package app.text;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import anchors.Anchor;
import annotation.PageSize;
import app.editor.BlockTranslator;
import app.editor.EditRect;
import app.editor.EditState;
import app.editor.EditorPaints;
import app.editor.ResultSupplier;
import app.editor.TextEditOverlay;
import app.editor.TextEditQueue;
import app.ink.EraserController;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.pdf.render2.CallbackHolder;
import app.widget.ViewDragUtils;
import blocks.TextBlock;
import logging.Logger2;
import shared.TaggedHolder;

/**
 * Helper of the PDF editor's text and block selection. Which constructor made it sets its role
 * ({@link #kind}); read the fields only as that role defines them:
 * <ul>
 * <li>{@link #KIND_DRAWER} (state, paints, overlay; BlockRenderer.handleDrawer): draws the caret
 * and the highlight of the selected text range of the block being edited.</li>
 * <li>{@link #KIND_GROUP_MOVE} (document, queue, dispatcher; MenuActionHandler.undoHistory,
 * BlockEditController.handles): moves a group of selected blocks in the document after the
 * screen showed them moved. {@link #primary} is the document, {@link #secondary} the edit queue
 * (BlockTranslator posts its outcome there), {@link #tertiary} the host callback.</li>
 * <li>{@link #KIND_ERASE} (no arguments; EraserController.commitErase): an edit run on the
 * editor's serial queue that deletes the erased annotations. {@link #primary} is the page
 * ({@link PageSize}), {@link #secondary} the annotation ids ({@code int[]}), {@link #tertiary}
 * the {@link EraserController}.</li>
 * </ul>
 * ResultTask's listener uses {@link #finishActionMode} and {@link #startTextHighlightAnimator()}.
 */
public final class TextSelectionHelper implements ResultSupplier {
    public static final int KIND_DRAWER = 0;
    public static final int KIND_GROUP_MOVE = 1;
    public static final int KIND_ERASE = 2;

    public final int kind;
    public Object primary;
    public Object secondary;
    public Object tertiary;

    /** What was running before the selection's action mode ended; ResultTask clears it. */
    public Object finishActionMode;

    public final EditState state;
    public final EditorPaints style;
    public final TextEditOverlay layoutHelper;

    /** The caret and selection drawer of the block being edited. */
    public TextSelectionHelper(EditState state, EditorPaints style, TextEditOverlay layoutHelper) {
        this.kind = KIND_DRAWER;
        this.state = state;
        this.style = style;
        this.layoutHelper = layoutHelper;
    }

    /** The group mover of the selected blocks of {@code document}, queueing on {@code executor}. */
    public TextSelectionHelper(TaggedHolder document, TextEditQueue executor, CallbackHolder dispatcher) {
        this.kind = KIND_GROUP_MOVE;
        this.primary = document;
        this.secondary = executor;
        this.tertiary = dispatcher;
        this.state = null;
        this.style = null;
        this.layoutHelper = null;
    }

    /** An annotation erase; the caller sets page, ids and eraser before queueing it. */
    public TextSelectionHelper() {
        this.kind = KIND_ERASE;
        this.state = null;
        this.style = null;
        this.layoutHelper = null;
    }

    /**
     * Draws the caret at the edit position ({@link EditState#textPosition}, clamped to the text)
     * as a bar one dp wide (at least 1 px) over the height of its line, in the accent color. The
     * caret rect comes from {@link TextEditOverlay#getCharBounds}, which lays the text out for the
     * view frame again; BlockRenderer lays it out for its own frame afterwards.
     */
    public void drawCaret(Canvas canvas) {
        int length = state.textBuffer.length();
        int index = Math.max(0, Math.min(state.textPosition, length));
        RectF caret = layoutHelper.getCharBounds(index);
        if (caret.height() <= 0f) {
            return;
        }
        float half = Math.max(1f, style.density()) / 2f;
        canvas.drawRect(caret.left - half, caret.top, caret.left + half, caret.bottom,
                style.accentPaint);
    }

    /** Fills {@code bounds} with the highlight color; an empty or null rect draws nothing. */
    public void drawSelectionHighlight(Canvas canvas, RectF bounds) {
        if (bounds == null || bounds.isEmpty()) {
            return;
        }
        canvas.drawRect(bounds, style.highlightPaint);
    }

    /**
     * Bounds of the selected text range ({@link EditState#selectionState}, min to max, clamped to
     * the text) with the text laid out in {@code frame}: the union of each covered line's part,
     * from the start's x on its first line to the end's x on its last, whole lines in between.
     * For example, a selection from the middle of line 1 to the middle of line 2 gives line 1's
     * right part, line 2's left part, and so the full width of both where they overlap. No lines
     * or a collapsed selection give an empty rect.
     */
    public RectF selectionBounds(RectF frame) {
        layoutHelper.layoutText(frame);
        @SuppressWarnings("unchecked")
        ArrayList<EditRect> lines = (ArrayList<EditRect>) layoutHelper.textLines.primary;
        String text = state.textBuffer.toString();
        int start = Math.max(0, Math.min(state.selectionState.min(), text.length()));
        int end = Math.max(0, Math.min(state.selectionState.max(), text.length()));
        RectF out = new RectF();
        if (lines.isEmpty() || start >= end) {
            return out;
        }
        RectF startCaret = ViewDragUtils.measureTextRange(lines, style.textPaint, text, start);
        RectF endCaret = ViewDragUtils.measureTextRange(lines, style.textPaint, text, end);
        int firstLine = ViewDragUtils.findRangeIndex(start, lines);
        int lastLine = ViewDragUtils.findRangeIndex(end, lines);
        for (int i = firstLine; i <= lastLine; i++) {
            EditRect line = lines.get(i);
            float left = i == firstLine ? startCaret.left : line.l;
            float right = i == lastLine ? endCaret.left : line.r;
            if (right <= left) {
                continue;
            }
            out.union(left, line.t, right, line.b);
        }
        return out;
    }

    /**
     * Copies of the blocks' bounds, in list order, taken before they change; a null block gives a
     * null entry.
     */
    public static RectF[] boundsOf(List<TextBlock> blocks) {
        RectF[] out = new RectF[blocks.size()];
        for (int i = 0; i < out.length; i++) {
            TextBlock block = blocks.get(i);
            out[i] = block != null && block.bounds != null ? new RectF(block.bounds) : null;
        }
        return out;
    }

    /**
     * Writes a move of {@code blocks} from {@code oldBounds} to {@code newBounds} (same order)
     * into the document: queues a {@link BlockTranslator} on the edit queue ({@link #secondary}).
     * Each moved block gets the matrix mapping its old rect onto its new one (images are
     * transformed by it) and the reverse matrix (to move it back), plus a copy of its old rect and
     * its anchor; {@code label} names the edit. Without a document editor, or when the queue
     * refuses the task, the edit fails on the queue and the document keeps the old geometry.
     */
    public void transformAndApply(List<TextBlock> blocks, RectF[] oldBounds, RectF[] newBounds, String label) {
        TextEditQueue queue = (TextEditQueue) secondary;
        EzPdfEditorEngine engine = ((TaggedHolder) primary).getDocumentEditor();
        if (engine == null) {
            TextEditQueue.failEdit(queue, label, "no document editor");
            return;
        }
        int count = blocks.size();
        Matrix[] forward = new Matrix[count];
        Matrix[] reverse = new Matrix[count];
        RectF[] snapshots = new RectF[count];
        Anchor[] anchors = new Anchor[count];
        RectF source = null;
        RectF target = null;
        for (int i = 0; i < count; i++) {
            TextBlock block = blocks.get(i);
            RectF from = i < oldBounds.length ? oldBounds[i] : null;
            RectF to = i < newBounds.length ? newBounds[i] : null;
            anchors[i] = block != null ? block.anchor : null;
            if (from == null || to == null) {
                continue;
            }
            forward[i] = new Matrix();
            forward[i].setRectToRect(from, to, Matrix.ScaleToFit.FILL);
            reverse[i] = new Matrix();
            reverse[i].setRectToRect(to, from, Matrix.ScaleToFit.FILL);
            snapshots[i] = new RectF(from);
            if (source == null) {
                source = new RectF(from);
                target = new RectF(to);
            } else {
                source.union(from);
                target.union(to);
            }
        }
        BlockTranslator task = new BlockTranslator(this, new ArrayList<>(blocks), oldBounds, newBounds,
                forward, engine, label, source != null ? source : new RectF(),
                target != null ? target : new RectF(), snapshots, reverse, anchors);
        if (!queue.enqueue(task, true)) {
            TextEditQueue.failEdit(queue, label, "edit queue refused the move");
            return;
        }
        Logger2.log(label + " queued blocks=" + count);
    }

    /**
     * The erase edit: deletes the annotations {@link #secondary} names on the page
     * {@link #primary} through the eraser's annotator, returning its DeleteResult (how many went).
     */
    @Override
    public Object run() {
        if (kind != KIND_ERASE) {
            throw new IllegalStateException("TextSelectionHelper kind " + kind + " is not an edit");
        }
        EraserController eraser = (EraserController) tertiary;
        PageSize page = (PageSize) primary;
        return eraser.undoManager.createAnnotator(page.pageIndex, page.version, page.domain,
                (int[]) secondary);
    }

    /**
     * Starts the text highlight animator, held in {@link #primary}, unless it already runs.
     * Nothing is started when none is set.
     */
    public void startTextHighlightAnimator() {
        if (primary instanceof Animator && !((Animator) primary).isStarted()) {
            ((Animator) primary).start();
        }
    }
}
