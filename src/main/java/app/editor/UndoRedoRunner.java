/*
 * Applies the outcome of an undo or redo to the editor after the engine has run it. A failed
 * operation is only logged. When includeText is set and the edit state's generation still matches
 * the one recorded before the operation, the open block is resynced in place: text, selection or
 * caret, geometry and style. Otherwise the selection is cleared if the generation still matches.
 * Then, between the formatter's beginRefresh and endRefresh, either the pages are reloaded or the
 * view is reset and the page loaded again.
 */
package app.editor;

import android.text.SpannableStringBuilder;

import formatting.BlockFormatter;
import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import shared.TaggedHolder;
import app.ui.listeners.UiTask;
import hashing.HashCombiner;
import blocks.TextBlock;
import model.TextStyle;
import logging.Logger2;
import content.ContentNode;

public final class UndoRedoRunner implements Runnable {

    public final boolean success;
    public final String newText;
    public final TextStyle edit;
    public final String message;
    public final PageLoadTask owner;
    public final int caretPos;

    public UndoRedoRunner(PageLoadTask loader, boolean ok, String errorText, String replacement, int pos, TextStyle patch) {
        this.owner = loader;
        this.success = ok;
        this.message = errorText;
        this.newText = replacement;
        this.caretPos = pos;
        this.edit = patch;
    }

    public final void run() {

        ContentNode node = owner.host;
        // Comparing this with the state's current generation tells whether the edit state moved on
        // since the owner recorded it; a mismatch skips the in-place resync.
        int beforeGeneration = owner.startOffset;

        HashCombiner.logWithSuffix(new StringBuilder("undoRedo isUndo=").append(owner.cached).append(" ok=").append(success)
                .append(" keepSession=").append(owner.includeText)
                .append(" page=").append(owner.pageIndex).append(" error="), message);

        if (!success) {
            return;
        }

        if (owner.includeText) {
            EditState state = (EditState) node.editState;
            if (beforeGeneration == state.generation) {
                EzPdfEditorEngine session = owner.session;
                TextBlock block = owner.block;
                int oldStart = owner.endOffset;
                int oldEnd = owner.maxLength;
                String oldText = owner.requestId;
                TextEditController controller = (TextEditController) node.controller;
                int blockIdx = block.blockIndex;
                String revertedText = this.newText;
                String logNew = Logger2.summarize(revertedText);
                SpannableStringBuilder liveText = state.textBuffer;
                String msg = "resyncAfterUndo blockIndex=" + blockIdx + " newText=" + logNew
                        + " oldText=" + Logger2.summarize(liveText);
                Logger2.log(msg);
                // The reverted text can be written straight into the buffer only if the buffer
                // still equals the text held before the operation and there is no valid selection.
                // Otherwise reloadBlock rebuilds it.
                boolean usableBaseline = oldText != null && oldText.contentEquals(liveText)
                        && !state.hasValidSelection();

                if (usableBaseline) {
                    int restoredLength = revertedText != null ? revertedText.length() : 0;

                    // A non-empty old range is restored, clamped to the reverted text. For
                    // example, 4..10 on a 7-char text gives 4..7.
                    if (oldStart >= 0 && oldEnd >= 0 && oldStart != oldEnd) {
                        int safeStart = Math.min(oldStart, restoredLength);
                        int start = Math.max(0, safeStart);
                        int far = Math.min(oldEnd, restoredLength);
                        int end = Math.max(0, far);
                        controller.composer.runSilently(new UiTask(controller, revertedText, start, end, 3));
                    } else {
                        int caret = this.caretPos;
                        // A negative caret goes to the end of the text; for example, caret 20 on a
                        // 7-char text gives 7.
                        int target = caret >= 0 ? Math.min(caret, restoredLength) : restoredLength;
                        controller.scheduleTextUpdate(target, revertedText);
                    }
                } else {
                    controller.reloadBlock(block);
                }

                // Geometry is refreshed in both branches, after the text has been replaced or
                // reloaded.
                controller.updateBlockGeometry(session, block, -1);

                // A null style keeps the block's current style.
                if (edit != null) {
                    block.style = edit;
                }

                TaggedHolder viewRef = (TaggedHolder) node.pageHolder;

                viewRef.resetDisplayedView();

                ReaderGestureHandler readerRef = (ReaderGestureHandler) node.reader;

                readerRef.invalidate();

                node.notifyChanged();
                return;
            }
        }

        BlockFormatter formatterRef = (BlockFormatter) node.formatter;
        TaggedHolder viewRef = (TaggedHolder) node.pageHolder;
        EditState state = (EditState) node.editState;

        // A newer edit state is left untouched; only a state with the same generation loses its
        // selection and drawing.
        if (beforeGeneration == state.generation) {
            state.clearSelection();
            state.clearDrawState();
        }

        // The page reload or view reset happens between beginRefresh and endRefresh.
        formatterRef.beginRefresh();

        int pageNo = owner.pageIndex;
        // If the affected page is not the current one, pages are reloaded. Otherwise the
        // displayed view is reset and the page's blocks are read again, so taps find a block
        // where the undo or redo put it (a moved picture back at its first place).
        if (pageNo >= 0 && pageNo != viewRef.getCurrentPageIndex()) {
            ReaderGestureHandler readerRef = (ReaderGestureHandler) viewRef.payload;

            readerRef.reloadPages();
        } else {
            viewRef.resetDisplayedView();
            // A negative pageNo also takes this branch and is passed to loadPage as is.
            node.loadPage(pageNo);
        }

        formatterRef.endRefresh();

        ReaderGestureHandler readerRef2 = (ReaderGestureHandler) node.reader;

        readerRef2.invalidate();

        // The undo state is asked again behind the reload: the idle batch save that would ask it
        // does nothing while the reload is still queued.
        node.flush();
    }
}
