/*
 * Runs an undo or a redo of one page in the editor engine and posts the outcome to the edit queue.
 * When `cached` is true the engine's undo is used. Otherwise a redo runs under the engine lock, on
 * either the page the engine gives back or the next page in that index's cache entry. On success
 * the block's text, rotation and style are read if includeText asks for them, and the page content
 * is saved. An UndoRedoRunner then gets the result, the engine's last error and those values.
 */
package app.editor;

import com.briteto.pdf.edit.EzPdfEditorPage;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.jaldetro.engine.PageCacheEntry;
import blocks.TextBlock;
import model.TextStyle;
import content.ContentNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

public final class PageLoadTask implements Runnable {
    public final ContentNode host;
    public final boolean cached;
    public final EzPdfEditorEngine session;
    public final int pageIndex;
    public final boolean includeText;
    public final TextBlock block;
    public final int startOffset;
    public final int endOffset;
    public final int maxLength;
    public final String requestId;

    public PageLoadTask(ContentNode host, boolean cached, EzPdfEditorEngine session, int pageIndex, boolean includeText, TextBlock block, int startOffset, int endOffset, int maxLength, String requestId) {
        this.host = host;
        this.cached = cached;
        this.session = session;
        this.pageIndex = pageIndex;
        this.includeText = includeText;
        this.block = block;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.maxLength = maxLength;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean success = false;
        if (this.cached) {
            success = this.session.undo(this.pageIndex);
        } else {
            EzPdfEditorEngine ezPdfEditorEngine = this.session;
            int index = this.pageIndex;
            // The page lookup, the cache update and the redo run together under the engine lock,
            // so other tasks that take the same lock do not change the page cache in between.
            synchronized (ezPdfEditorEngine.lock) {
                EzPdfEditorPage page = ezPdfEditorEngine.acquirePage(index);
                if (page != null) {
                    // When pageCache.c(page) is false, the cache entry for this index is used: its
                    // index moves one step forward if a further page exists. For example, index 0
                    // with three pages moves to 1 and takes pages[1], while index 2 with three
                    // pages leaves no page, so no redo runs.
                    if (!ezPdfEditorEngine.pageCache.c(page)) {
                        PageCacheEntry pageCacheEntry = (PageCacheEntry) ((HashMap) ezPdfEditorEngine.pageCache.c).get(index);
                        if (pageCacheEntry != null) {
                            ArrayList pages = pageCacheEntry.pages;
                            if (pageCacheEntry.index + 1 < pages.size()) {
                                page = (EzPdfEditorPage) pages.get(++pageCacheEntry.index);
                            } else {
                                page = null;
                            }
                        } else {
                            page = null;
                        }
                    }
                    if (page != null) {
                        success = page.redo();
                        ezPdfEditorEngine.updateError(page, success);
                        if (success) {
                            IdentityHashMap identityHashMap = (IdentityHashMap) ezPdfEditorEngine.pageCache.d;
                            Integer num = (Integer) identityHashMap.get(page);
                            // After a successful redo, the page's count in the identity map is
                            // lowered by one but never below 0; a page that has no entry in the
                            // map is not added.
                            if (num != null) {
                                identityHashMap.put(page, Integer.valueOf(Math.max(0, num.intValue() - 1)));
                            }
                        }
                    }
                }
            }
        }
        // Without success, or without includeText, these values stay null, -1 and null, so the
        // runner gets no text details.
        String blockText = success && this.includeText ? this.session.getBlockText(this.pageIndex, this.block.blockIndex) : null;
        int rotation = success && this.includeText ? this.session.getPageRotation(this.block) : -1;
        TextStyle style = success && this.includeText ? this.session.getBlockStyle(this.block) : null;
        if (success) {
            this.session.savePageContent(this.pageIndex);
        }
        // The last error is read after the save as well, so it covers that step, and it is posted
        // even on success.
        String lastError = this.session.getLastError();
        ((TextEditQueue) this.host.queue).postTask(new UndoRedoRunner(this, success, lastError, blockText, rotation, style));
    }
}
