package androidx.core.view;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.editor.BlockPreviewTask;
import app.editor.CursorRestorer;
import app.editor.EditState;
import app.editor.ResizePreviewScheduler;
import app.editor.TextEditController;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.support.MultiTaskHelper;
import blocks.TextBlock;
import formatting.BlockFormatter;
import logging.Logger2;
import menu.CascadingMenu;
import menu.PasswordCancelListener;

/**
 * A runnable told apart by kind {@link #a}. Kind 1 is the delayed step of a cascading menu's item
 * hover (posted by app.support.MultiTaskHelper's hover role, 200 ms after the pointer enters an
 * item): the menu opened below the hovered one is closed at once, then the hovered item's submenu
 * is opened.
 * <p>Kinds 4 and 5 are text-editor steps run on the editor queue's worker, built by
 * TextEditController with (controller, engine, block, argument): {@link #b} is the engine,
 * {@link #c} the text block, {@link #d} the argument and {@link #e} the controller.
 * <ul>
 * <li>4, the caret sync queued behind pending native edits: the engine's caret is moved to the
 * tapped page point ({@link #d}, a PointF) and the caret it reports goes back to the UI thread
 * through CursorRestorer, which applies it only if that block is still the one edited.</li>
 * <li>5, requestPersist: the block's text is replaced by the draft ({@link #d}, a String) and the
 * page saved; on the UI thread the persist is no longer pending, the block takes the text, and a
 * failure goes through the queue's failure path (TextEditQueue.failEdit).</li>
 * </ul>
 * <p>Kind 3 is BlockPreviewTask's result on the UI thread ({@link #b} the task, {@link #c} the
 * block's text wrapped at the new width or null, {@link #d} its render or null, {@link #e} the
 * page rect rendered): the resize preview is no longer pending; while the same block is edited,
 * the render becomes the editor's preview (BlockRenderer.drawCachedBitmap draws it while the
 * block's size differs from the live text's), else it is recycled. A resize that went on
 * meanwhile is then previewed at its new width.
 * <p>Kind 2 (TextEditQueue.beginEdit) is not written: nothing calls beginEdit, so what its
 * callback receives isn't pinned down; any kind not written here throws.
 */
public final class h1_2 implements Runnable {
    public final int a;
    /** Kind 1: the MultiTaskHelper whose target is the cascading menu. */
    public final Object b;
    /** Kind 1: the menu entry shown below the hovered menu, or null when there is none. */
    public final Object c;
    /** Kind 1: the hovered item. */
    public final Object d;
    /** Kind 1: the menu holding the hovered item. */
    public final Object e;

    public h1_2(Object b, Object c, Object d, Object e, int kind) {
        this.a = kind;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** Kinds 4 and 5: a text-editor step (see the class comment for the slots). */
    public h1_2(TextEditController controller, EzPdfEditorEngine engine, TextBlock block, Object argument,
            int kind) {
        this.a = kind;
        this.b = engine;
        this.c = block;
        this.d = argument;
        this.e = controller;
    }

    @Override
    public void run() {
        switch (a) {
            case 1:
                openHoveredSubmenu();
                return;
            case 4:
                syncCaret();
                return;
            case 5:
                persistDraft();
                return;
            case 3:
                showResizePreview();
                return;
            default:
                throw new UnsupportedOperationException("h1_2 kind " + a);
        }
    }

    /** Kind 4, on the worker: moves the engine's caret to the page point, then reports it. */
    private void syncCaret() {
        EzPdfEditorEngine engine = (EzPdfEditorEngine) b;
        TextBlock block = (TextBlock) c;
        PointF point = (PointF) d;
        TextEditController controller = (TextEditController) e;
        boolean synced = engine.syncCaretAtPoint(point.x, point.y, block);
        Logger2.log("syncActiveCaret ok=" + synced + " " + BlockFormatter.describe(block) + " pageX=" + point.x
                + " pageY=" + point.y + " queued=true");
        // The engine reports the caret (in code points) through getPageRotation; -1 when unknown.
        int nativeCaret = synced ? engine.getPageRotation(block) : -1;
        controller.taskQueue.postTask(new CursorRestorer(this, synced, nativeCaret));
    }

    /** Kind 5, on the worker: writes the draft into the block and saves the page. */
    private void persistDraft() {
        EzPdfEditorEngine engine = (EzPdfEditorEngine) b;
        TextBlock block = (TextBlock) c;
        String text = (String) d;
        TextEditController controller = (TextEditController) e;
        boolean ok = engine.replaceText(block, text, block.style) && engine.savePageContent(block.pageIndex);
        String error = engine.getLastError();
        controller.taskQueue.postTask(() -> {
            controller.persistPending = false;
            Logger2.log("persistDraft done ok=" + ok + " " + BlockFormatter.describe(block) + " error=" + error);
            if (ok) {
                block.text = text;
                controller.taskQueue.notifyIdle();
            } else {
                app.editor.TextEditQueue.failEdit(controller.taskQueue, "persistDraft", error);
            }
        });
    }

    /** Kind 3, on the UI thread: the resized block's preview (see the class comment). */
    private void showResizePreview() {
        BlockPreviewTask task = (BlockPreviewTask) b;
        ResizePreviewScheduler scheduler = task.owner;
        EditState state = scheduler.state;
        Bitmap bitmap = (Bitmap) d;
        scheduler.pending = false;
        TextBlock block = state.activeBlock;
        if (c == null || block == null || block.pageIndex != task.pageIndex || block.blockIndex != task.rotation) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } else {
            Bitmap old = state.previewBitmap;
            if (old != null && old != bitmap && !old.isRecycled()) {
                old.recycle();
            }
            state.previewBitmap = bitmap;
            state.previewRect.set((RectF) e);
            state.pendingText = (String) c;
            state.pendingWidth = task.scale;
            state.pendingOffset = task.padding;
            // BlockRenderer reads cachedPageA as the block index and cachedPageB as the page.
            state.cachedPageA = task.rotation;
            state.cachedPageB = task.pageIndex;
            scheduler.controller.invalidate();
        }
        scheduler.schedulePreview();
    }

    /** Kind 1: closes the menu below the hovered one and opens the hovered item's submenu. */
    private void openHoveredSubmenu() {
        CascadingMenu popup = (CascadingMenu) ((MultiTaskHelper) b).target;
        PasswordCancelListener next = (PasswordCancelListener) c;
        if (next != null) {
            // The deeper menu goes away without its close animation.
            popup.shouldCloseImmediately = true;
            next.decoder.close(false);
            popup.shouldCloseImmediately = false;
        }
        MenuItem item = (MenuItem) d;
        // 4 is FLAG_PERFORM_NO_CLOSE: opening the submenu keeps the hovered menu on screen.
        if (item.isEnabled() && item.hasSubMenu()) {
            ((MenuBuilder) e).performItemAction(item, 4);
        }
    }
}
