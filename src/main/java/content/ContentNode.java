package content;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.editor.BlockEditController;
import app.editor.BlockLoader;
import app.editor.EditState;
import app.editor.HistoryTask;
import app.editor.MenuActionHandler;
import app.editor.NeighborPatcher;
import app.editor.PageLoadTask;
import app.editor.ResizePreviewScheduler;
import app.editor.TapHandler;
import app.editor.TextEditController;
import app.editor.TextEditOverlay;
import app.editor.TextEditQueue;
import app.editor.ActionTask;
import app.editor.model.EditAction;
import app.editor.model.PageElement;
import app.editor.state.EngineRef;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.keys.KeyShortcutHandler;
import app.magnifier.MagnifierController;
import app.navigation.MainNavigationListener;
import app.pdf.render.ReaderGestureHandler;
import app.pdf.render2.CallbackHolder;
import app.work.dispatch.TaskRunnable;
import blocks.TextBlock;
import editor.input.EditMode;
import formatting.BlockFormatter;
import logging.Logger2;
import model.TextStyle;
import shared.TaggedHolder;

/**
 * The PDF text editor's session: one per direct editor ({@code EditorController.session}). It
 * holds the parts that edit one document's content (the shared {@link EditState}, the overlay that
 * maps page and view coordinates, the worker queue that runs native edits, the text, menu and tap
 * controllers) and the session flags the chrome reads: undo/redo availability, busy, saving,
 * loading, closed and released.
 *
 * <p>Several users reach the same part under different names (the edit state as {@code block},
 * {@code editState} and {@code state}; the text controller as {@code gesture}, {@code controller},
 * {@code imeController} and {@code refreshCallback}; the menu handler as {@code styleHandler},
 * {@code blockAdder} and {@code actionHandler}; the view as {@code view}, {@code reader} and
 * {@code host}; the queue as {@code queue} and {@code queuedTasks}; the document holder as
 * {@code holder} and {@code pageHolder}). Each name is one field; the constructor sets every
 * alias of the parts it builds together so they never differ.
 */
public final class ContentNode {

    /** The page view the editor draws on; also read as {@link #reader} and {@link #host}. */
    public final ReaderGestureHandler view;
    public final ReaderGestureHandler reader;
    public final ReaderGestureHandler host;

    /** The document holder (engine, current page); also read as {@link #pageHolder}. */
    public final TaggedHolder holder;
    public final TaggedHolder pageHolder;

    /** The editor state shared with the overlay and every controller, under its three names. */
    public final EditState block;
    public final EditState editState;
    public final EditState state;

    /** Maps between page and view coordinates and draws the edit overlay. */
    public final TextEditOverlay overlay;

    /** Runs native edits one at a time on a worker and posts their results back to the view. */
    public final TextEditQueue queue;
    public final TextEditQueue queuedTasks;

    /** The content engine this session edits; {@link EngineRef#engine()} is null while none is usable. */
    public final EngineRef engineRef;

    /** The text (IME) controller, under the names its users give it. Set together with its aliases by the part that builds the controllers. */
    public TextEditController gesture;
    public TextEditController controller;
    public TextEditController imeController;
    public TextEditController refreshCallback;

    /** The block menu handler (duplicate, delete, rotate, align, style). Set together with its aliases by the part that builds the controllers. */
    public MenuActionHandler styleHandler;
    public MenuActionHandler blockAdder;
    public MenuActionHandler actionHandler;

    /** The canvas tap and drag handler. Set together with its aliases by the part that builds the controllers. */
    public TapHandler tapHandler;

    /** The formatter cleared on a failed save and reset at each touch. Set together with its aliases by the part that builds the controllers. */
    public BlockFormatter formatter;

    /** The keyboard shortcut handler, which reads this session back as its owner. */
    public Object tabHost;

    /**
     * Moves the selected blocks with the arrow keys; takes the keys the others leave (an
     * androidx.lifecycle.h1_2, built with the controllers, read by EditorController.handleKeyEvent).
     */
    public Object keyHandler;

    /** Run after every flush (ActionTask 0), when set. */
    public Runnable event;

    /** Told when the chrome must redraw (a commit, a history or selection change). */
    public Runnable commitListener;

    /** Told when content editing takes over the screen, so the other modes close. */
    public Runnable stateListener;

    /** Told when the session is released. */
    public Runnable releaseListener;

    /** Whether the current page has an edit to undo or to redo (HistoryTask probes set them). */
    public boolean canUndo;
    public boolean canRedo;

    /**
     * Set while a batch edit runs, such as a layer reorder dragged in the layers list
     * (app.layers.LayerDragCallback): a second reorder is refused and ActionTask 2 waits for it to
     * clear.
     */
    public boolean busy;
    public boolean saving;
    public boolean loading;

    /** Closed sessions drop late results (UndoStateUpdater). */
    public boolean closed;

    /** Set once when the document is released; listeners are cleared then. */
    public boolean released;

    /**
     * Builds the session around the overlay the controller made. The queue reloads the document
     * through the holder after each finished edit; a failed edit shows the "not saved" toast
     * (ActionTask 1), an idle queue flushes the session (ActionTask 0) and a queue that stays idle
     * starts the batch save (ActionTask 2). The controllers are built here from the same parts:
     * the block controller, the text (IME) controller, the menu handler and the tap handler share
     * one formatter and one redraw step (TaskRunnable 13: preview, neighbours, {@link #refresh}),
     * and the tap handler leaves an insert mode through ActionTask 3.
     */
    public ContentNode(ReaderGestureHandler view, TaggedHolder holder, EditState editState, TextEditOverlay overlay) {
        this.view = view;
        this.reader = view;
        this.host = view;
        this.holder = holder;
        this.pageHolder = holder;
        this.block = editState;
        this.editState = editState;
        this.state = editState;
        this.overlay = overlay;
        this.engineRef = new EngineRef(null);
        CallbackHolder dispatcher = new CallbackHolder(holder);
        this.queue = new TextEditQueue(view, holder, editState, dispatcher);
        this.queuedTasks = queue;
        BlockFormatter formatter = new BlockFormatter();
        formatter.queue = queue;
        formatter.editState = editState;
        formatter.hostView = view;
        formatter.overlay = overlay;
        formatter.dragHandler = new MagnifierController(view);
        this.formatter = formatter;
        BlockEditController blocks = new BlockEditController(view, holder, editState, overlay, queue, dispatcher,
                formatter, formatter);
        TaskRunnable redraw = new TaskRunnable(13, new ResizePreviewScheduler(view, holder, editState, queue, overlay),
                new NeighborPatcher(view, holder, editState, queue), this, false);
        formatter.onChange = redraw;
        TextEditController text = new TextEditController(view, holder, editState, overlay,
                new Handler(Looper.getMainLooper()), queue, blocks, redraw, new MainNavigationListener(this));
        formatter.editController = text;
        this.gesture = text;
        this.controller = text;
        this.imeController = text;
        this.refreshCallback = text;
        MenuActionHandler menu = new MenuActionHandler(view, holder, editState, overlay, queue, dispatcher, formatter,
                redraw, text);
        this.styleHandler = menu;
        this.blockAdder = menu;
        this.actionHandler = menu;
        // Nothing reads the tap handler's page view (textInputHost); the session has none to give.
        this.tapHandler = new TapHandler(view, editState, overlay, text, menu, blocks, formatter, redraw, null,
                new ActionTask(this, 3));
        this.tabHost = new KeyShortcutHandler(this);
        // The arrow-key nudge (h1_2.i): the page view, the holder for the page size, the state's
        // selection, the overlay's zoom, and the block controller's helper that persists the move.
        this.keyHandler = new androidx.lifecycle.h1_2(view, holder, editState, overlay, blocks.handles);
        queue.onFail = new ActionTask(this, 1);
        queue.onIdle = new ActionTask(this, 0);
        queue.onFinish = new ActionTask(this, 2);
        editState.changeListener = this::notifyChanged;
    }

    /**
     * Content editing shows {@code page} (editing started, or another page became current): the
     * edit state takes the page and its blocks are read on the queue's worker (BlockLoader); they
     * come back through the formatter (EditTaskCompletion kind 2) into the state's block stack, where taps find
     * them. Does nothing without an engine.
     */
    public void loadPage(int page) {
        EzPdfEditorEngine engine = engineRef.engine();
        if (engine == null) {
            return;
        }
        if (editState.pageIndex != page) {
            // Another page's blocks are not hit-tested on this one.
            editState.undoStack.clear();
        }
        editState.pageIndex = page;
        queue.enqueue(new BlockLoader(formatter, engine, page, System.nanoTime()), false);
    }

    /** Tells the chrome to redraw from the current state, unless the session was released. */
    public void notifyChanged() {
        Runnable listener = commitListener;
        if (!released && listener != null) {
            listener.run();
        }
    }

    /**
     * Asks the queue whether the current page can undo or redo (HistoryTask mode 1); the answer
     * comes back through UndoStateUpdater to {@link #updateHistoryState}.
     */
    private void requestHistoryState() {
        EzPdfEditorEngine engine = engineRef.engine();
        int page = editState.pageIndex;
        if (engine == null || page < 0 || closed) {
            return;
        }
        queue.enqueue(new HistoryTask(this, engine, page, 1), false);
    }

    /** New undo/redo flags were stored: the chrome redraws its undo and redo buttons. */
    public void updateHistoryState() {
        notifyChanged();
    }

    /**
     * The content changed (mode, edit flag, a preview): while editing, the other modes are closed
     * and the undo state is asked again; the chrome redraws in any case.
     */
    public void refreshContent() {
        if (editState.canUndo) {
            Runnable listener = stateListener;
            if (!released && listener != null) {
                listener.run();
            }
            requestHistoryState();
        }
        notifyChanged();
    }

    /** Redraws the view and the content state, as after a preview (dispatch kind 13). */
    public void refresh() {
        view.invalidate();
        refreshContent();
    }

    /** Redraws the view after an edit mode change. */
    public void refreshView() {
        view.invalidate();
        notifyChanged();
    }

    /** The overlay lays its text out again for the current state and view size. */
    public void relayout() {
        overlay.refreshLayout();
    }

    /** The overlay lays its text out again (keyboard shown or hidden) and the chrome follows. */
    public void refreshOverlay() {
        relayout();
        notifyChanged();
    }

    /** The rich-text dock was hidden and gave its page space back: lay out and redraw. */
    public void onDockHidden() {
        relayout();
        view.invalidate();
    }

    /** The selection changed (a layer picked in the list): the chrome shows the new selection. */
    public void refreshSelection() {
        notifyChanged();
    }

    /** Drops the block selection and redraws. */
    public void clearSelection() {
        editState.clearSelection();
        view.invalidate();
        notifyChanged();
    }

    /** Escape: ends text editing, drops the selection and redraws. */
    public void cancelEdit() {
        if (gesture != null) {
            gesture.endEdit(true, true);
        }
        clearSelection();
    }

    /**
     * A finished batch: the saving and loading flags are already settled, so the undo state is
     * asked again and the chrome redraws.
     */
    public void flush() {
        requestHistoryState();
        notifyChanged();
    }

    /**
     * Hands the text being typed to the queue before the activity flushes it (pause, save,
     * close): the draft of the block in edit is persisted; without one nothing is queued.
     */
    public void flushEdits() {
        TextEditController text = gesture;
        if (text == null) {
            return;
        }
        TextBlock editing = text.editingBlock != null ? text.editingBlock : editState.activeBlock;
        if (editing != null && editing.isText() && editState.canUndo) {
            text.requestPersist(editing);
        }
    }

    /**
     * Undoes ({@code undo} true) or redoes the last edit of the current page on the queue's
     * worker (PageLoadTask). When a text block is in edit, its text, selection and generation go
     * along so UndoRedoRunner can resync it. Returns false when there is nothing to undo or redo,
     * no engine or page, or the queue refused the task.
     */
    public boolean applyUndo(boolean undo) {
        EzPdfEditorEngine engine = engineRef.engine();
        int page = editState.pageIndex;
        if (engine == null || page < 0 || (undo ? !canUndo : !canRedo)) {
            return false;
        }
        TextBlock active = editState.activeBlock;
        boolean keepText = active != null && active.isText() && gesture != null && gesture.editingBlock == active;
        String text = keepText ? editState.textBuffer.toString() : null;
        Logger2.log("applyUndo undo=" + undo + " page=" + page + " keepSession=" + keepText);
        return queue.enqueue(new PageLoadTask(this, undo, engine, page, keepText, active,
                editState.generation, editState.selectionStart, editState.selectionEnd, text), true);
    }

    /** The top bar's undo ({@code undo} true) or redo button; see {@link #applyUndo}. */
    public void stepHistory(boolean undo) {
        applyUndo(undo);
    }

    /** A block action picked in the context toolbar or layers sheet; see {@link #runEditAction}. */
    public void applyAction(EditAction action) {
        runEditAction(action);
    }

    /**
     * Runs a block menu action on the selection through the menu handler's action codes
     * (1 edit, 2 duplicate, 3 delete, 4/5 rotate left/right, 6/7 front/back, 8-15 align and
     * distribute in EditAction order, 16 geometry). CLEAR_SELECTION clears it here; inspect,
     * layers, crop and replace belong to the chrome and do nothing.
     */
    public void runEditAction(EditAction action) {
        int code;
        switch (action) {
            case EDIT: code = 1; break;
            case DUPLICATE: code = 2; break;
            case DELETE: code = 3; break;
            case ROTATE_LEFT: code = 4; break;
            case ROTATE_RIGHT: code = 5; break;
            case BRING_TO_FRONT: code = 6; break;
            case SEND_TO_BACK: code = 7; break;
            case ALIGN_LEFT: case ALIGN_CENTER: case ALIGN_RIGHT: case ALIGN_TOP:
            case ALIGN_MIDDLE: case ALIGN_BOTTOM: case DISTRIBUTE_HORIZONTAL: case DISTRIBUTE_VERTICAL:
                code = 8 + action.ordinal() - EditAction.ALIGN_LEFT.ordinal();
                break;
            case GEOMETRY: code = 16; break;
            case CLEAR_SELECTION:
                clearSelection();
                return;
            default:
                return;
        }
        RectF at = overlay.mapToView(editState.selectionBounds);
        blockAdder.performMenuAction(at.centerX(), at.centerY(), code);
        notifyChanged();
    }

    /**
     * Places the image file at {@code path} where the caret is: the editor enters image insert
     * mode with the path picked, and a tap at the caret (or the active block, or the view's
     * center) places it.
     */
    public void placeImageAtCaret(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        editState.mode = EditMode.InsertImage;
        editState.selectedText = path;
        RectF at = null;
        int caret = editState.caretIndex;
        if (caret >= 0 && caret < editState.charRects.length && editState.charRects[caret] != null) {
            at = overlay.mapToView(editState.charRects[caret]);
        } else if (editState.activeBlock != null) {
            at = overlay.getRectInView(editState.activeBlock);
        }
        float x = at != null ? at.centerX() : view.getWidth() / 2f;
        float y = at != null ? at.centerY() : view.getHeight() / 2f;
        tapHandler.handleTap(x, y);
        view.invalidate();
        notifyChanged();
    }

    /**
     * What the editor shows now, as the chrome's action list (OptionalModuleHelper.isActionAllowed)
     * reads it. The kind (scale) follows the toolbar's: 4 for several selected blocks, 3 for an
     * image, 2 for text; 1 (nothing active) allows no action. A locked block allows only
     * inspecting; text can be edited, an image cropped and replaced; two or more selected blocks
     * can be aligned and three or more distributed; the order actions need a second layer.
     */
    public PageElement currentElement() {
        EditState s = editState;
        TextBlock active = s.activeBlock;
        boolean multi = s.hasMultipleBlocks();
        int count = multi ? s.selectedBlocks.size() : (active != null ? 1 : 0);
        if (count == 0) {
            return PageElement.createDefault();
        }
        boolean image = !multi && active.isImage();
        int kind = multi ? 4 : (image ? 3 : 2);
        boolean locked = false;
        if (multi) {
            for (Object o : s.selectedBlocks) {
                if (o != null && ((TextBlock) o).locked) {
                    locked = true;
                }
            }
        } else {
            locked = active.locked;
        }
        RectF bounds = multi ? s.selectionBounds : active.bounds;
        return new PageElement(kind, active != null ? active.blockIndex : -1, count,
                overlay.mapToView(bounds), bounds, active != null ? active.text : null, null,
                locked, !multi && active.isText(), image, image,
                count >= 2, count >= 3, s.undoStack.size() > 1, s.canUndo, s.isLoading);
    }

    /**
     * The block of {@code pageIndex} with id {@code blockIndex} in the page's block stack (the
     * layers list names a block by these two), or null when the stack holds none.
     */
    public TextBlock findBlock(int pageIndex, int blockIndex) {
        for (Object o : editState.undoStack) {
            TextBlock b = (TextBlock) o;
            if (b != null && b.pageIndex == pageIndex && b.blockIndex == blockIndex) {
                return b;
            }
        }
        return null;
    }

    /**
     * A layer reorder did not happen (refused, nothing to move, or another one still running):
     * the page is drawn again in its unchanged order and the chrome follows.
     */
    public void resetReorder() {
        view.invalidate();
        notifyChanged();
    }

    /** The engine's last error, for the reorder log lines; "ok" after a successful call. */
    public static String describeState(EzPdfEditorEngine engine) {
        if (engine == null) {
            return "no engine";
        }
        String error = engine.getLastError();
        return error.isEmpty() ? "ok" : error;
    }

    /** The selection as the inspect sheet shows it, taken now. */
    public Snapshot getSnapshot() {
        EditState s = editState;
        ArrayList blocks = new ArrayList();
        if (s.hasMultipleBlocks()) {
            blocks.addAll(s.selectedBlocks);
        } else if (s.activeBlock != null) {
            blocks.add(s.activeBlock);
        }
        TextBlock active = s.activeBlock;
        return new Snapshot(s.pageIndex, blocks, active != null && active.isText() ? active.style : null);
    }

    /** One moment's selection: the page, the selected blocks and the active text style. */
    public static final class Snapshot {
        public final int pageIndex;
        public final ArrayList blocks;
        public final TextStyle style;

        public Snapshot(int pageIndex, ArrayList blocks, TextStyle style) {
            this.pageIndex = pageIndex;
            this.blocks = blocks;
            this.style = style;
        }

        /** Ready when a page is open and at least one block is selected. */
        public boolean isReady() {
            return pageIndex >= 0 && !blocks.isEmpty();
        }
    }
}
