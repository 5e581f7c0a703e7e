/*
 * Routes input and style or image requests from the host view into an editing session. The
 * constructor builds one EditState and hands it to both an overlay and a ContentNode session, so
 * selection, active block and gesture fields are shared by everything reached through them. Most
 * methods read fields of the session, cast them to their concrete types, then either change state
 * and invalidate the view, or queue work such as style changes, image replacement and bounds
 * persistence on an edit queue. Touch handling is a state machine over DOWN, MOVE and UP or CANCEL
 * events, so events of one gesture must arrive in order. Per-gesture data is kept in the shared
 * state and in the tap handler between events.
 */
package editor.input;

import app.editor.BlockEditController;
import app.editor.BlockStyleTask;
import app.editor.EditState;
import app.editor.ImageReplaceTask;
import app.editor.MenuActionHandler;
import app.editor.PersistBoundsTask;
import app.editor.FontRejectRevertCallback;
import app.editor.SelectionTask;
import app.editor.StyleRangeTask;
import app.editor.TapHandler;
import app.editor.TextEditController;
import app.editor.TextEditOverlay;
import app.editor.TextEditQueue;
import app.editor.EditorPaints;
import app.editor.ResultCallback;
import app.editor.ResultSupplier;

import app.editor.model.EditAction;
import app.editor.model.LayerSpec;
import app.editor.model.PageElement;

import actions.BlockActions;
import anchors.Anchor;
import app.background.Block;
import blocks.TextBlock;
import model.TextStyle;
import app.block.ToolbarCommand;
import app.bounds.BoundsUtils;
import codec.DocumentIdCodec;
import app.common.GeometryUtils;
import content.ContentNode;
import flags.FlagUtils;
import formatting.BlockFormatter;
import app.keys.KeyShortcutHandler;
import logging.Logger2;
import app.magnifier.MagnifierController;
import app.pdf.render.ReaderGestureHandler;
import app.jaldetro.engine.EzPdfEditorEngine;
import app.region.RegionList;
import app.resize.ResizeController;
import shared.TaggedHolder;
import app.util.TypedHolder;
import app.util3.JsonHitResult;
import app.work.dispatch.TaskRunnable;
import chrome.SymbolState;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.h1_2;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;

/**
 * Holds only two final references, both made in the constructor; every other value the methods use
 * is reached through the session's fields.
 */
public final class EditorController {

    /**
     * Entry point for nearly every method here; its fields supply the edit state, view, handlers
     * and queues that the methods cast and use.
     */
    public final ContentNode session;
    /**
     * Overlay built on the same EditState as the session, so both see the same selection and
     * active block.
     */
    public final TextEditOverlay layout;

    /**
     * The overlay is created before the session because the session's constructor takes it as an
     * argument; reversing the two lines would pass a null layout.
     */
    public EditorController(ReaderGestureHandler view, TaggedHolder tagged) {
        // This one EditState instance is shared by the overlay and the session, so a change made
        // through either is visible to both.
        EditState editState = new EditState();
        this.layout = new TextEditOverlay(view, tagged, editState);
        this.session = new ContentNode(view, tagged, editState, this.layout);
    }

    /**
     * A mode of 0 becomes 1, and an unchanged mode returns early without invalidating. When the
     * mode changes, the current selection is tested against it; if the test fails, the edit is
     * ended and the selection and draw state are cleared. The view is always redrawn and the
     * content refreshed after a change.
     */
    public void setScaleMode(int mode) {
        ContentNode m = this.session;
        EditState state = (EditState) m.block;
        if (mode == 0) mode = 1;
        if (state.pageLayoutMode == mode) return;
        state.pageLayoutMode = mode;
        // With an active block, hasFlag is asked about flag 2 for an image and flag 1 for text.
        // With no active block, an editState of 0 always passes, and otherwise hasFlag is asked
        // about the editState value itself.
        boolean supported = state.activeBlock != null
                ? FlagUtils.hasFlag(mode, state.activeBlock.isImage() ? 2 : 1)
                : (state.editState == 0 || FlagUtils.hasFlag(mode, state.editState));
        // endEdit(true, true) runs before the selection and draw state are cleared, so no block
        // stays selected or drawn in a mode whose test failed.
        if (!supported) {
            ((TextEditController) m.gesture).endEdit(true, true);
            state.clearSelection();
            state.clearDrawState();
        }
        ((ReaderGestureHandler) m.view).invalidate();
        m.refreshContent();
    }

    /**
     * Negative widths are clamped to 0, so setPageWidth(-5) stores 0. An equal width returns
     * before requestLayout, which avoids a layout pass that would change nothing.
     */
    public void setPageWidth(int width) {
        TaggedHolder state = (TaggedHolder) this.session.holder;
        int newWidth = Math.max(0, width);
        ReaderGestureHandler view = (ReaderGestureHandler) state.payload;
        if (newWidth == view.pageWidth) return;
        view.pageWidth = newWidth;
        view.requestLayout();
    }

    /**
     * Does nothing unless canUndo is set. That is the same flag isEditing reports, so a refresh
     * only happens while an edit is active.
     */
    public void refresh() {
        ContentNode m = this.session;
        if (!((EditState) m.block).canUndo) {
            return;
        }
        ((ReaderGestureHandler) m.view).invalidate();
        m.refreshContent();
    }

    /**
     * The text edit controller gets the event first; if it consumes it, nothing else runs.
     * Otherwise undo, delete, escape, duplicate and arrow keys are tried on a key-down event. Any
     * event still unhandled, including key-ups and a null event, goes to the session's own key
     * handler.
     */
    public boolean handleKeyEvent(KeyEvent event, String identifier) {
        ContentNode m = this.session;
        if (((TextEditController) m.gesture).handleKeyEvent(event, identifier)) return true;
        PageElement element = m.currentElement();
        KeyShortcutHandler controller = (KeyShortcutHandler) m.tabHost;
        boolean handled = false;
        // A null event skips all shortcut checks but is still passed to the fallback handler at
        // the end.
        if (event != null) {
            ContentNode issues = (ContentNode) controller.owner;
            // Shortcuts fire only on key-down, so the matching key-up reaches the fallback
            // handler.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                // While text is being edited, editing and navigation keys belong to the text editor.
                if (!element.editingText
                        || (keyCode != KeyEvent.KEYCODE_DEL
                        && keyCode != KeyEvent.KEYCODE_FORWARD_DEL
                        && keyCode != KeyEvent.KEYCODE_DPAD_LEFT
                        && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT
                        && keyCode != KeyEvent.KEYCODE_DPAD_UP
                        && keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
                        && !(RegionList.isCtrlDown(event) && keyCode == KeyEvent.KEYCODE_C)) {
                    // The undo check comes before the isResizable test, so undo works for any
                    // element that passes the outer filter.
                    if (RegionList.isCtrlDown(event) && keyCode == KeyEvent.KEYCODE_Z) {
                        // The argument is true without Shift and false with it, so the same key
                        // serves both undo directions depending on Shift.
                        handled = issues.applyUndo(!event.isShiftPressed());
                    } else if (element.isResizable()) {
                        // Delete, escape, duplicate and arrow handling apply only when the current
                        // element is resizable; for other elements these keys go to the fallback
                        // handler.
                        if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                            issues.runEditAction(EditAction.DELETE);
                            handled = true;
                        } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                            issues.cancelEdit();
                            handled = true;
                        } else if (RegionList.isCtrlDown(event) && keyCode == KeyEvent.KEYCODE_C) {
                            issues.runEditAction(EditAction.DUPLICATE);
                            handled = true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            // The arrow key goes to this handler and its result becomes the
                            // handled flag. A false result still lets the fallback handler see the
                            // event.
                            handled = ((h1_2) issues.keyHandler).i(event);
                        }
                    }
                }
            }
        }
        // Gives the fallback handler only the events no branch above consumed.
        return handled ? true : ((h1_2) m.keyHandler).i(event);
    }

    /**
     * Reports the canUndo flag, which also gates refresh and getEditorState.
     */
    public boolean isEditing() {
        return ((EditState) session.block).canUndo;
    }

    /**
     * Returns EMPTY while not editing, or when there is a single selection with no active block. A
     * multi-block selection yields kind 4 with the selection bounds mapped to view coordinates. A
     * single block yields kind 3 for an image or 2 for text, with its view rect.
     */
    public ToolbarCommand getEditorState() {
        ContentNode m = this.session;
        TextEditOverlay controller = (TextEditOverlay) m.overlay;
        EditState state = (EditState) m.block;
        if (!state.canUndo) {
            return ToolbarCommand.EMPTY;
        }
        // Tested before the active block, so a multi-block selection reports kind 4 even when an
        // active block is also set.
        if (state.hasMultipleBlocks()) {
            return new ToolbarCommand(
                    4,
                    controller.mapToView(state.selectionBounds),
                    state.isLoading,
                    true,
                    false,
                    state.hasSelection
            );
        }
        TextBlock active = state.activeBlock;
        if (active == null) {
            return ToolbarCommand.EMPTY;
        }
        int kind = active.isImage() ? 3 : 2;
        // Only an unlocked image is reported as movable; text blocks and locked images always pass
        // false.
        boolean imageMovable = active.isImage() && !active.locked;
        return new ToolbarCommand(
                kind,
                controller.getRectInView(active),
                state.isLoading,
                false,
                imageMovable,
                state.hasSelection
        );
    }

    /**
     * Returns null both for no active block and for an active image block, so callers cannot tell
     * these cases apart from the result.
     */
    public TextStyle getCurrentStyle() {
        TextBlock block = ((EditState) session.block).activeBlock;
        return (block != null && block.isText()) ? block.style : null;
    }

    /**
     * The new style is stored on the active text block at once and the view redrawn. A bit mask of
     * changed attributes then decides whether any work is queued. During a loaded text session
     * that needs layout, the change is queued as a range style or as an insertion style override.
     * Otherwise a block-wide style task goes through the document engine. The done runnable runs
     * after every path that gets past the text-block check.
     */
    public void applyStyle(TextStyle target) {
        MenuActionHandler m = (MenuActionHandler) this.session.styleHandler;
        TaskRunnable done = (TaskRunnable) ((BlockActions) m.propertyDialogs).taskRunner;
        TextEditController controller = m.canvasCallback;
        TextEditQueue manager = m.executor;
        EditState state = m.state;
        TextBlock active = state.activeBlock;
        SpannableStringBuilder text = state.textBuffer;
        SymbolState selection = state.selectionState;
        // Returns before anything else, and also before done runs, when there is no active block
        // or it is not text.
        if (active == null || !active.isText()) {
            return;
        }
        // The old style is read before it is overwritten, so the mask can compare the two.
        TextStyle old = active.style;
        active.style = target;
        // lineCount grows on every accepted call, including calls whose mask turns out to be 0.
        state.lineCount++;
        m.view.invalidate();
        // One bit per changed attribute; all bits when there was no previous style.
        int mask = old == null
                ? 0x7F
                : ((old.fontSize != target.fontSize ? 1 : 0)
                | (old.color != target.color ? 2 : 0)
                | (old.fontId != target.fontId ? 4 : 0)
                | (old.bold != target.bold ? 8 : 0)
                | (old.italic != target.italic ? 0x10 : 0)
                | (old.underline != target.underline ? 0x20 : 0)
                | (old.strikethrough != target.strikethrough ? 0x40 : 0));
        // Alignment is not among the compared fields, so a target that differs from the old style
        // only in alignment gives mask 0. In that case done runs and no task is queued, even
        // though the block's style object was already replaced.
        if (mask == 0) {
            done.run();
            return;
        }

        // The per-character path needs both isLoading and needsLayout; if either is false, the
        // block-wide engine path is used.
        if (state.isLoading && state.needsLayout) {
            // A distinct selection is a non-empty range and is styled as a range. A caret with no
            // range instead sets an override for text typed next.
            if (selection.isDistinct()) {
                // Selection ends are UTF-16 indices, clamped to the buffer and converted to code
                // point counts. For "a😀b" (length 4) and a selection 0..3, startCp is 0 and endCp
                // is 2, because the emoji is two chars but one code point. A null or empty buffer
                // gives 0.
                int start = selection.min();
                int startCp = text == null || text.length() == 0 ? 0
                        : Character.codePointCount(text, 0, Math.max(0, Math.min(start, text.length())));
                int end = selection.max();
                int endCp = text == null || text.length() == 0 ? 0
                        : Character.codePointCount(text, 0, Math.max(0, Math.min(end, text.length())));
                TextBlock target2 = state.activeBlock;
                if (target2 != null && target2.isText() && mask != 0) {
                    int blockId = state.textPosition;
                    // mask & 5 picks fontSize (1) and fontId (4). A size or font change sets
                    // splitText and captures the whole buffer as newText; a colour-only change,
                    // mask 2, gives 2 & 5 = 0 and no text is captured.
                    boolean splitText = (mask & 5) != 0;
                    String newText = splitText ? text.toString() : null;
                    // The range task and the callback both receive this same one-element array, so
                    // a value one writes into slot 0 can be read by the other.
                    String[] idHolder = new String[] {null};
                    StyleRangeTask rangeTask =
                            new StyleRangeTask(target2, startCp, endCp, target, mask, splitText, idHolder);
                    FontRejectRevertCallback createHandler =
                            new FontRejectRevertCallback(controller, idHolder, newText, target2);
                    // The range style is queued under the name "applyRangeStyle" with the callback
                    // attached and a final argument of true. The insertion override below passes
                    // no callback and false.
                    manager.queueNativeText(
                            "applyRangeStyle",
                            target2,
                            rangeTask,
                            blockId,
                            controller,
                            createHandler,
                            true
                    );
                }
            } else {
                TextBlock target2 = state.activeBlock;
                if (target2 != null && target2.isText() && mask != 0) {
                    int blockId = state.textPosition;
                    Block style = new Block(target2, target, mask, 14);
                    manager.queueNativeText(
                            "setInsertStyleOverride",
                            target2,
                            style,
                            blockId,
                            controller,
                            null,
                            false
                    );
                }
            }
        } else {
            // This branch styles the whole block through the document engine, because there is no
            // loaded text session needing layout.
            EzPdfEditorEngine engine = m.document.getDocumentEditor();
            if (engine == null) {
                // With no engine, the request is only logged. The style is still set locally and
                // done still runs.
                Logger2.log("applyBlockStyle no engine " + MenuActionHandler.describeBlock(active));
            } else {
                // A copy of the bounds, so later changes to active.bounds do not alter the
                // pre-style bounds the task receives.
                RectF oldBounds = new RectF(active.bounds);
                int pageIndex = active.pageIndex;
                // The edit generation is captured at queue time and passed to the task, together
                // with the page index and old bounds.
                int editGeneration = state.generation;
                Logger2.log("applyBlockStyle start "
                        + MenuActionHandler.describeBlock(active)
                        + " mask=" + mask
                        + " family=" + target.fontId
                        + " bold=" + target.bold
                        + " italic=" + target.italic
                        + " underline=" + target.underline
                        + " strikeout=" + target.strikethrough
                        + " size=" + target.fontSize
                        + " align=" + target.alignment);
                manager.enqueue(new BlockStyleTask(
                        m,
                        engine,
                        active,
                        target,
                        mask,
                        pageIndex,
                        editGeneration,
                        oldBounds
                ), true);
            }
        }
        // Runs after both queued paths and after the missing-engine log, but not after the early
        // returns above.
        done.run();
    }

    /**
     * Does nothing unless the active block is an image, the bytes are non-null and non-empty, and
     * an engine exists. Otherwise it copies the image's bounds and queues a replacement task with
     * the bytes, the block and its blockIndex.
     */
    public void replaceSelectedImage(byte[] bytes) {
        ContentNode m = this.session;
        MenuActionHandler ops = (MenuActionHandler) m.blockAdder;
        EditState state = ops.state;
        TextBlock image = state.activeBlock;
        if (image == null || !image.isImage() || bytes == null || bytes.length == 0) {
            return;
        }
        EzPdfEditorEngine engine = ops.document.getDocumentEditor();
        if (engine == null) {
            return;
        }
        // Copied so the task keeps the pre-replacement bounds even if the block's own rect changes
        // before the task runs.
        RectF oldBounds = new RectF(image.bounds);
        Logger2.log("replaceSelectedImage start "
                + BlockFormatter.describe(image)
                + " bytes=" + bytes.length);
        ops.executor.enqueue(new ImageReplaceTask(
                ops,
                bytes,
                engine,
                image,
                image.blockIndex,
                oldBounds
        ), true);
    }

    /**
     * Builds one LayerSpec per entry of undoStack, walking from the last entry to the first, so
     * the last block comes first in the result. An empty or null stack gives an empty list.
     */
    public ArrayList buildLayerItems() {
        EditState model = (EditState) this.session.block;
        ArrayList stack = model.undoStack;
        ArrayList selected = model.selectedBlocks;
        ArrayList items = new ArrayList();
        if (stack != null && !stack.isEmpty()) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                TextBlock block = (TextBlock) stack.get(i);
                // Selection is tested with contains on selectedBlocks; a null entry is never
                // marked selected.
                boolean selectedItem = block != null && selected != null && selected.contains(block);
                // A null entry becomes a placeholder with page and index -1, kind 1, an empty
                // label and not visible, so the list keeps one item per stack entry.
                LayerSpec element = block == null
                        ? new LayerSpec(-1, -1, 1, "", selectedItem, false)
                        : new LayerSpec(
                        block.pageIndex,
                        block.blockIndex,
                        block.isImage() ? 2 : 1,
                        layerLabel(block),
                        selectedItem,
                        layerVisible(block)
                );
                items.add(element);
            }
        }
        return items;
    }

    /**
     * Images are labelled by 1-based index, so blockIndex 0 gives "Image 1". Text uses its trimmed
     * content, "Text n" when that is empty, and otherwise at most the first 32 chars; a 40-char
     * text keeps chars 0 to 31.
     */
    private static String layerLabel(TextBlock block) {
        if (block.isImage()) {
            return "Image " + (block.blockIndex + 1);
        }
        String text = block.text != null ? block.text.trim() : "";
        if (text.length() == 0) {
            return "Text " + (block.blockIndex + 1);
        }
        if (text.length() > 32) {
            text = text.substring(0, 32);
        }
        return text;
    }

    private static boolean layerVisible(TextBlock block) {
        // An image only needs visible. A text block must also be editable and not pinned to count
        // as visible.
        return block.isImage() ? block.visible : (block.visible && block.isEditable() && !block.pinned);
    }

    /**
     * Runs as three nested labelled blocks. Breaking out of consumed reports true, breaking out of
     * notHandled reports false, and breaking out of done keeps the handled value already set.
     * After that, resizeFlag records whether the DOWN was claimed, and later events of the same
     * gesture report true when it was.
     */
    public boolean onTouchEvent(MotionEvent event) {
        ContentNode m = this.session;
        ((BlockFormatter) m.formatter).reset();
        TapHandler h = (TapHandler) m.tapHandler;
        EditState state = h.editorState;
        View view = h.view;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no claim from an earlier one.
            h.resizeFlag = false;
        }
        if (event.getPointerCount() > 1) {
            // A second pointer drops the claim, so a multi-pointer event reports only its own
            // result rather than inheriting the one from DOWN.
            h.resizeFlag = false;
        }
        TaskRunnable stopHandler = h.selectionHandler;
        BlockEditController image = h.imageOps;
        EditState insert = image.state;
        BlockFormatter overlay = h.pageRenderer;
        TextEditOverlay controller = (TextEditOverlay) overlay.overlay;
        TextEditController gesture = (TextEditController) overlay.editController;
        MagnifierController menu = (MagnifierController) overlay.dragHandler;
        EditState state2 = (EditState) overlay.editState;
        View view2 = (ReaderGestureHandler) overlay.hostView;
        TextEditOverlay selection = h.hitTester;
        EditorPaints layout = selection.textMeasurer;
        // The active block's bounds are stored here when a handle grab or block drag begins.
        RectF pageClip = state.clipRect;
        int pointerAction = event.getActionMasked();

        boolean handled;
        // Each path leaving this block assigns handled first, which the code after it relies on.
        done:
        {
            // dragFlag is set when a second finger lands during a selection drag. Until UP or
            // CANCEL, every later event is swallowed as handled. A fresh DOWN clears the flag and
            // is processed normally.
            if (h.dragFlag) {
                if (pointerAction != MotionEvent.ACTION_DOWN) {
                    handled = true;
                    if (pointerAction == MotionEvent.ACTION_UP || pointerAction == MotionEvent.ACTION_CANCEL) {
                        h.dragFlag = false;
                    }
                    break done;
                }
                h.dragFlag = false;
            }
            notHandled:
            {
                consumed:
                {
                    // One pointer goes through the full logic. More than one pointer is handled by
                    // the else branch at the end.
                    if (event.getPointerCount() <= 1) {
                        float x = event.getX();
                        float y = event.getY();
                        // Set at DOWN when a menu item or a selection handle was hit, so the whole
                        // gesture stays in this branch.
                        if (h.selectionDragging) {
                            if (pointerAction == MotionEvent.ACTION_MOVE) {
                                SymbolState handle = state2.selectionState;
                                // A successor of -1 means no handle is being dragged. The move is
                                // then unhandled, unless a menu item was pressed at DOWN, in which
                                // case it falls through and is consumed.
                                if (handle.successor == -1) {
                                    if (overlay.activeAction == 0) {
                                        break notHandled;
                                    }
                                } else {
                                    // The dragged handle sits above the finger.
                                    float handleY = y - view2.getResources().getDisplayMetrics().density * 18.0f;
                                    // The magnifier is moved only while it is active and not
                                    // suppressed.
                                    if (menu.active && !menu.suppressed) {
                                        menu.show(x, handleY);
                                    }
                                    TypedHolder dragInfo = new TypedHolder(overlay, handle.successor, 11);
                                    gesture.touchX = x;
                                    gesture.touchY = handleY;
                                    gesture.dragInfo = dragInfo;
                                    // Only the first move schedules an update. Later moves just
                                    // overwrite touchX, touchY and dragInfo, and are still
                                    // consumed by falling through to the consumed exit.
                                    if (!gesture.moveScheduled) {
                                        handled = true;
                                        gesture.moveScheduled = true;
                                        gesture.scheduleDragUpdate();
                                        break done;
                                    }
                                }
                            } else if (pointerAction == MotionEvent.ACTION_UP) {
                                // UP ends a selection drag. A dragged handle is released and the
                                // caret refreshed. Then a menu item pressed at DOWN runs only if
                                // the finger is released over that same item.
                                h.selectionDragging = false;
                                SymbolState handle = state2.selectionState;
                                if (handle.successor != -1) {
                                    menu.dismiss();
                                    handle.successor = -1;
                                    view2.invalidate();
                                    gesture.scheduleCaretRefresh();
                                    handled = true;
                                } else {
                                    handled = false;
                                }
                                // With no menu item pressed, handled is whatever the handle
                                // release set.
                                int menuAction = overlay.activeAction;
                                if (menuAction == 0) {
                                    break done;
                                }
                                // Cleared before the hit test, so a press that is released
                                // elsewhere does not carry into the next gesture.
                                overlay.activeAction = 0;
                                // Release-on-same-item rule: pressing item 1 and releasing over
                                // item 3 gives hitTest 3, which does not equal 1, so nothing runs.
                                if (controller.resizeController.hitTest(x, y) == menuAction) {
                                    Logger2.log("selectionMenu action=" + menuAction
                                            + " range=[" + handle.min() + "," + handle.max() + ")");
                                    // Action 2 closes the menu and clears any range or dragged
                                    // handle, then refreshes the range, cursor overlay and view.
                                    if (menuAction == 2) {
                                        overlay.closeMenu();
                                        if (handle.isDistinct() || handle.successor != -1) {
                                            handle.reset();
                                            gesture.updateSelectionRange();
                                            gesture.flushCursorOverlay();
                                            view2.invalidate();
                                        }
                                    } else if (menuAction == 1) {
                                        overlay.closeMenu();
                                        if (handle.isDistinct()) {
                                            int start1 = handle.min();
                                            int end1 = handle.max();
                                            handle.reset();
                                            gesture.replaceRange(start1, end1, "");
                                        }
                                    } else if (menuAction == 3) {
                                        // Action 3 pastes the first clip item, coerced to text. An
                                        // absent clipboard, an empty clip or empty text changes
                                        // nothing.
                                        ClipboardManager clipboard = (ClipboardManager) view2.getContext()
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        if (clipboard != null && clipboard.hasPrimaryClip()) {
                                            ClipData clip = clipboard.getPrimaryClip();
                                            if (clip != null && clip.getItemCount() != 0) {
                                                CharSequence pasted = clip.getItemAt(0).coerceToText(view2.getContext());
                                                if (pasted != null && pasted.length() != 0) {
                                                    // With no range, both ends are textPosition, so a
                                                    // caret at 5 gives replaceRange(5, 5, text), which
                                                    // inserts at the caret.
                                                    int start1 = handle.isDistinct() ? handle.min() : state2.textPosition;
                                                    int end1 = handle.isDistinct() ? handle.max() : state2.textPosition;
                                                    handle.reset();
                                                    gesture.replaceRange(start1, end1, pasted.toString());
                                                }
                                            }
                                        }
                                    } else if (menuAction == 4) {
                                        // Action 4 selects all, only while isLoading and the
                                        // buffer is non-empty. It sets symbol to 0 and freq to the
                                        // length, moves textPosition to the end and queues a
                                        // SelectionTask from 0 to that length.
                                        boolean canSelect = state2.isLoading;
                                        SpannableStringBuilder text = state2.textBuffer;
                                        if (canSelect && text.length() != 0) {
                                            int end1 = text.length();
                                            handle.symbol = 0;
                                            handle.freq = end1;
                                            state2.textPosition = text.length();
                                            int cursor = text.length();
                                            gesture.taskQueue.enqueue(new SelectionTask(gesture, 0, cursor), true);
                                            gesture.updateSelectionRange();
                                            gesture.flushCursorOverlay();
                                            view2.invalidate();
                                        }
                                    }
                                    ((TaskRunnable) overlay.onChange).run();
                                }
                            } else if (pointerAction == MotionEvent.ACTION_CANCEL) {
                                // CANCEL ends the selection drag and reports what cancelSelection
                                // returns.
                                h.selectionDragging = false;
                                handled = overlay.cancelSelection();
                                break done;
                            }
                        } else {
                            EditMode insertMode = EditMode.InsertImage;
                            EditMode textMode = EditMode.InsertText;
                            if (pointerAction == MotionEvent.ACTION_DOWN) {
                                boolean loading = state.isLoading;
                                ArrayList blocks = state.undoStack;
                                // While a text session is loading, menu items and then selection
                                // handles get the first chance to claim the DOWN, before any block
                                // hit-testing.
                                if (loading) {
                                    overlay.activeAction = 0;
                                    if (state2.isLoading) {
                                        ResizeController resize = controller.resizeController;
                                        // A non-zero result is the pressed menu item. It is
                                        // remembered and the gesture is claimed as a selection
                                        // drag.
                                        int actionItem = resize.hitTest(x, y);
                                        if (actionItem != 0) {
                                            overlay.activeAction = actionItem;
                                            h.selectionDragging = true;
                                            break consumed;
                                        }
                                        int dragHandle;
                                        // Handles are only tested when the selection is non-empty.
                                        // The right handle is checked first, so when both rects
                                        // contain the point the right one (1) wins.
                                        if (((EditState) resize.editState).selectionState.isDistinct()) {
                                            if (((RectF) resize.handleRight).contains(x, y)) {
                                                dragHandle = 1;
                                            } else if (((RectF) resize.handleLeft).contains(x, y)) {
                                                dragHandle = 0;
                                            } else {
                                                dragHandle = -1;
                                            }
                                        } else {
                                            dragHandle = -1;
                                        }
                                        if (dragHandle != -1) {
                                            state2.selectionState.successor = dragHandle;
                                            // The same 18 dp offset as on move, so at density 2
                                            // the handle sits 36 px above the finger from the
                                            // first event.
                                            float handleY = y - view2.getResources().getDisplayMetrics().density * 18.0f;
                                            menu.suppressed = false;
                                            menu.active = false;
                                            menu.show(x, handleY);
                                            view2.invalidate();
                                            h.selectionDragging = true;
                                            break consumed;
                                        }
                                    }
                                }
                                // downX and lineSpacing keep the DOWN point for slop tests, while
                                // marginLeft and marginTop track the last position for incremental
                                // drag deltas.
                                state.dragging = false;
                                state.downX = x;
                                state.lineSpacing = y;
                                state.marginLeft = x;
                                state.marginTop = y;
                                EditMode tool = state.mode;
                                // An insert tool clears the gesture fields and leaves the DOWN
                                // unhandled; the insert itself happens on a clean UP.
                                if (tool == textMode || tool == insertMode) {
                                    state.caretIndex = 0;
                                    state.startLine = 0;
                                    state.caretOffset = 0;
                                    state.lineStart = -1;
                                    state.savedEditState = state.editState;
                                    state.lastBlock = state.activeBlock;
                                    state.rowCount = 0;
                                    state.anchorBlock = null;
                                    Logger2.log("insertToolDown tool=" + state.mode
                                            + " x=" + x + " y=" + y);
                                    break notHandled;
                                }
                                // The action of the popup menu item under the finger is used only
                                // when the cached menu is shown, its multi-selection flag matches
                                // the current state and the point lies in its bounds. The first
                                // item rect containing the point wins.
                                int tapStartFlag = 0;
                                JsonHitResult hitCache = selection.hitCache;
                                EditState cachedState = (EditState) hitCache.state;
                                if (cachedState.menuShown
                                        && cachedState.hasMultipleBlocks() == hitCache.multiSelection
                                        && ((RectF) hitCache.bounds).contains(x, y)) {
                                    for (int i = 0; i < ((RectF[]) hitCache.itemRects).length; i++) {
                                        if (((RectF[]) hitCache.itemRects)[i].contains(x, y)) {
                                            tapStartFlag = ((int[]) hitCache.itemActions)[i];
                                            break;
                                        }
                                    }
                                }
                                // A non-zero caretIndex makes the UP run this menu action instead
                                // of any block handling.
                                state.caretIndex = tapStartFlag;
                                if (tapStartFlag != 0) {
                                    Logger2.log("captureMenuAction action=" + state.caretIndex + " x=" + x + " y=" + y);
                                } else {
                                    state.startLine = 0;
                                    state.savedEditState = state.editState;
                                    state.lastBlock = state.activeBlock;
                                    TextBlock target;
                                    int props;
                                    // In a multi-block selection, the selected blocks are searched
                                    // from the end of undoStack for one whose view rect contains
                                    // the point. A hit gives kind 2 for an image or 1 for text; a
                                    // miss falls back to the generic shape and handle hit test.
                                    if (!state.isLoading && state.hasMultipleBlocks()) {
                                        target = null;
                                        for (int sizeCount = blocks.size() - 1; sizeCount >= 0; sizeCount--) {
                                            TextBlock candidate = (TextBlock) blocks.get(sizeCount);
                                            if (state.isSelected(candidate)
                                                    && selection.getRectInView(candidate).contains(x, y)) {
                                                target = candidate;
                                                break;
                                            }
                                        }
                                        if (target != null) {
                                            props = target.isImage() ? 2 : 1;
                                        } else {
                                            target = selection.findShapeAt(x, y, (TextBlock) null);
                                            props = selection.getHitHandle(x, y);
                                        }
                                    } else if (!state.isLoading && state.editState != 0) {
                                        TextBlock activeTarget = state.activeBlock;
                                        if (activeTarget != null && selection.getRectInView(activeTarget).contains(x, y)) {
                                            target = selection.findShapeAt(x, y, (TextBlock) null);
                                            if (target != null && target.isText() && target != state.activeBlock) {
                                                props = 1;
                                            } else {
                                                target = state.activeBlock;
                                                props = state.editState;
                                            }
                                        } else {
                                            target = selection.findShapeAt(x, y, (TextBlock) null);
                                            props = selection.getHitHandle(x, y);
                                        }
                                    } else {
                                        target = selection.findShapeAt(x, y, (TextBlock) null);
                                        props = selection.getHitHandle(x, y);
                                    }
                                    // anchorBlock and rowCount keep the DOWN hit, so the UP can
                                    // check that the tap ended on the same target and kind.
                                    state.anchorBlock = target;
                                    state.rowCount = props;
                                    int[] hitResult = selection.tmpLocation;
                                    // Reset for each DOWN: slot 0 is the handle owner's editState,
                                    // or 0 for none, and slot 1 is the handle index, or -1 for
                                    // none.
                                    hitResult[0] = 0;
                                    hitResult[1] = -1;
                                    EditState hitState = selection.state;
                                    // Look for a resize handle (0..7) or the image rotation handle (8) under the finger.
                                    handleCheck:
                                    if (!hitState.hasMultipleBlocks()) {
                                        // Handles exist only for editState 1 or 2. With no active
                                        // block, kind 1 needs a primary rect and kind 2 a
                                        // secondary rect.
                                        int editState = hitState.editState;
                                        if ((editState == 1 || editState == 2)
                                                && (hitState.activeBlock != null
                                                || (editState != 1 || selection.hasPrimaryRect())
                                                && (hitState.editState != 2 || selection.hasSecondaryRect()))) {
                                            RectF viewRect = hitState.activeBlock != null
                                                    ? selection.getRectInView(hitState.activeBlock)
                                                    : selection.toViewRect(hitState.editState == 1
                                                    ? hitState.defaultMarginRect : hitState.defaultPaddingRect);
                                            TextBlock activeTarget = hitState.activeBlock;
                                            RectF bounds;
                                            if (activeTarget != null) {
                                                RectF padded = new RectF();
                                                selection.getPaddedBounds(hitState.activeBlock, padded);
                                                bounds = selection.getEditBounds(hitState.activeBlock, viewRect, padded);
                                            } else {
                                                bounds = viewRect;
                                            }
                                            // Small text blocks hide their handles, so a touch inside them is not a handle.
                                            TextBlock actionTarget = hitState.activeBlock;
                                            // At density 2 the limits are 144 by 56 px, so a
                                            // 100-by-80 text block is too narrow, and a touch
                                            // inside it is treated as its body rather than a
                                            // handle.
                                            if (actionTarget != null && actionTarget.isText()
                                                    && (bounds.width() < layout.density() * 72.0f
                                                    || bounds.height() < layout.density() * 28.0f)
                                                    && selection.getRectInView(hitState.activeBlock).contains(x, y)) {
                                                break handleCheck;
                                            }
                                            TextBlock ratioTarget = hitState.activeBlock;
                                            // The rotation handle is a circle 28 dp above the top
                                            // centre with a 10 dp radius, or at most 6 dp when the
                                            // bounds are under 72 dp wide. At density 3 and top
                                            // 300 its centre is at y 216 with radius 30 px. It is
                                            // tested before the eight resize handles, so it wins
                                            // any overlap.
                                            if (ratioTarget != null && ratioTarget.isImage()) {
                                                float scale = layout.density();
                                                float ratioX = bounds.centerX();
                                                float ratioY = bounds.top - 28.0f * scale;
                                                float touchSize = scale * 10.0f;
                                                if (bounds.width() < scale * 72.0f) {
                                                    touchSize = Math.min(touchSize, scale * 6.0f);
                                                }
                                                float dx = x - ratioX;
                                                float dy = y - ratioY;
                                                // Squared distances are compared, so no square root
                                                // is needed.
                                                if (dy * dy + dx * dx <= touchSize * touchSize) {
                                                    hitResult[0] = hitState.editState;
                                                    hitResult[1] = 8;
                                                    break handleCheck;
                                                }
                                            }
                                            // Resize handles use the same radius rule as the
                                            // rotation handle: 10 dp, reduced to 6 dp for bounds
                                            // under 72 dp wide.
                                            float layoutScale = layout.density();
                                            float touchRadius = layoutScale * 10.0f;
                                            if (bounds.width() < 72.0f * layoutScale) {
                                                touchRadius = Math.min(touchRadius, layoutScale * 6.0f);
                                            }
                                            int handleIndex = -1;
                                            // Handles 0 to 7 are tried in order, skipping any that
                                            // isHandleVisible rejects, and the first one within
                                            // the radius wins.
                                            for (int hi = 0; hi < 8; hi++) {
                                                if (DocumentIdCodec.isHandleVisible(bounds, hi, layoutScale)) {
                                                    float[] handlePosition = DocumentIdCodec.handlePosition(bounds, hi);
                                                    float dx = x - handlePosition[0];
                                                    float dy = y - handlePosition[1];
                                                    if (dy * dy + dx * dx <= touchRadius * touchRadius) {
                                                        handleIndex = hi;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (handleIndex != -1) {
                                                hitResult[0] = hitState.editState;
                                                hitResult[1] = handleIndex;
                                            }
                                        }
                                    }
                                    // Neither a block nor a handle was hit, so the gesture state
                                    // is reset and the DOWN is left to other handlers.
                                    if (props == 0 && hitResult[0] == 0) {
                                        state.resetState(false);
                                        handled = false;
                                        break done;
                                    }
                                    // caretOffset takes the handle owner's kind and lineStart the
                                    // handle index. While a text session is loading, any handle
                                    // grab is dropped back to none.
                                    int dragBlock = state.caretOffset = hitResult[0];
                                    state.lineStart = hitResult[1];
                                    if (state.isLoading && dragBlock != 0) {
                                        state.caretOffset = 0;
                                        state.lineStart = -1;
                                    }
                                    TextBlock selected = state.activeBlock;
                                    // Grabbing a handle of a non-editable text block or a locked
                                    // image shows a toast and resets, so the gesture is still
                                    // consumed without changing anything.
                                    if (state.caretOffset != 0 && selected != null && selected.isText() && !selected.isEditable()) {
                                        Toast.makeText(view.getContext(), R.string.chrome_text_block_locked, 0).show();
                                        state.resetState(false);
                                    } else if (state.caretOffset != 0 && selected != null && !selected.isText()
                                            && selected.locked) {
                                        Toast.makeText(view.getContext(), R.string.chrome_image_placement_locked, 0).show();
                                        state.resetState(false);
                                    } else if (state.caretOffset != 0) {
                                        // Accepting the handle sets editState and hasSelection, so
                                        // the next MOVEs take the drag branch. The block's bounds
                                        // are kept in pageClip, and the cached bitmap is refreshed
                                        // except for the rotation handle (8).
                                        state.editState = state.caretOffset;
                                        state.hasSelection = true;
                                        TextBlock activeBlock = state.activeBlock;
                                        if (activeBlock != null) {
                                            pageClip.set(activeBlock.bounds);
                                        }
                                        if (state.lineStart != 8) {
                                            image.updateCachedBitmap();
                                        }
                                        stopHandler.run();
                                        Logger2.log("captureHandle block=" + state.caretOffset
                                                + " handle=" + state.lineStart
                                                + " x=" + x + " y=" + y);
                                    } else {
                                        // With no handle and no block hit, the DOWN is unhandled.
                                        if (props == 0) {
                                            break notHandled;
                                        }
                                        TextBlock activeBlock = state.activeBlock;
                                        // A block becomes a drag candidate only when nothing is
                                        // loading and either it is in the multi-block selection,
                                        // or it has the same kind as the saved editState and is
                                        // the active block. Touching text block B while text block
                                        // A is active gives otherTarget true, so no drag starts
                                        // and the UP may become a tap.
                                        boolean otherTarget = activeBlock != null && target != activeBlock;
                                        boolean selectedBlock = state.hasMultipleBlocks() && state.isSelected(target);
                                        if (target != null && !target.isText() && target.locked) {
                                            Toast.makeText(view.getContext(), R.string.chrome_image_placement_locked, 0).show();
                                            break notHandled;
                                        }
                                        if (state.isLoading
                                                || !selectedBlock && (state.savedEditState != props || otherTarget)) {
                                            break notHandled;
                                        }
                                        // startLine marks the candidate; the drag only begins on a
                                        // MOVE past the slop.
                                        state.startLine = props;
                                        image.updateCachedBitmap();
                                        Logger2.log("candidateBlockDrag block=" + props
                                                + " pageBlock=" + BlockFormatter.describe(state.activeBlock)
                                                + " locked=" + (target != null && target.isText() && !target.isEditable())
                                                + " x=" + x + " y=" + y);
                                    }
                                }
                            } else if (pointerAction == MotionEvent.ACTION_MOVE && state.hasSelection) {
                                // dragging is set once the finger moves more than 3 px from the
                                // DOWN point on either axis, so a move 4 px to the right counts.
                                // onDrag always receives the delta since the previous event.
                                float dx = x - state.marginLeft;
                                float dy = y - state.marginTop;
                                if (Math.abs(x - state.downX) > 3.0f || Math.abs(y - state.lineSpacing) > 3.0f) {
                                    state.dragging = true;
                                }
                                selection.onDrag(dx, dy);
                                view.invalidate();
                                h.selectionHandler.run();
                                state.marginLeft = x;
                                state.marginTop = y;
                            } else if (pointerAction == MotionEvent.ACTION_MOVE && state.startLine != 0) {
                                // The distance is measured from the DOWN point against a slop of 8
                                // dp. At density 2 that is 16 px, and a move of (10, 10) gives
                                // 200, which is below 256, so it stays unhandled.
                                float dx = x - state.downX;
                                float dy = y - state.lineSpacing;
                                float slop = layout.density() * 8.0f;
                                // A block drag only starts once the finger has left the touch slop.
                                if (!(dy * dy + dx * dx > slop * slop)) {
                                    break notHandled;
                                }
                                // The candidate becomes an active move with no handle. Because
                                // marginLeft still holds the DOWN x, the first onDrag covers the
                                // whole distance from DOWN.
                                state.hasSelection = true;
                                state.caretOffset = state.startLine;
                                state.lineStart = -1;
                                if (state.activeBlock != null && pageClip.isEmpty()) {
                                    pageClip.set(state.activeBlock.bounds);
                                }
                                stopHandler.run();
                                state.dragging = true;
                                selection.onDrag(x - state.marginLeft, y - state.marginTop);
                                view.invalidate();
                                state.marginLeft = x;
                                state.marginTop = y;
                                Logger2.log("captureBlockMove block=" + state.caretOffset + " dx=" + dx + " dy=" + dy);
                            } else {
                                // Any other event type that is not UP or CANCEL, such as a MOVE
                                // with no drag, is unhandled.
                                if (pointerAction != MotionEvent.ACTION_CANCEL && pointerAction != MotionEvent.ACTION_UP) {
                                    break notHandled;
                                }
                                // A pending cancel wins over everything else: the drag is reset
                                // and no tap or commit happens.
                                if (h.cancelPending) {
                                    h.cancelPending = false;
                                    h.resetDrag();
                                    state.resetState(false);
                                } else {
                                    EditMode tool = state.mode;
                                    if (tool != textMode && tool != insertMode) {
                                        // A menu action captured at DOWN runs on UP at the UP
                                        // coordinates. A CANCEL only resets and stays unhandled.
                                        int menuAction = state.caretIndex;
                                        if (menuAction != 0) {
                                            state.resetState(false);
                                            if (pointerAction != MotionEvent.ACTION_UP) {
                                                break notHandled;
                                            }
                                            h.engineHost.performMenuAction(x, y, menuAction);
                                            handled = true;
                                            break done;
                                        }
                                        if (state.hasSelection) {
                                            // Only an UP after real movement commits; a CANCEL or
                                            // an UP without movement resets the drag instead.
                                            if (pointerAction == MotionEvent.ACTION_UP && state.dragging) {
                                                if (state.hasMultipleBlocks()) {
                                                    // Each selected block's start rect comes from
                                                    // pendingRects at the same index when one exists,
                                                    // otherwise from its current bounds. The end rects
                                                    // are copies of the current bounds, and both arrays
                                                    // are applied as "groupMove".
                                                    if (insert.hasMultipleBlocks()) {
                                                        ArrayList list = new ArrayList<>(insert.selectedBlocks);
                                                        ArrayList startBounds = insert.pendingRects;
                                                        int size = list.size();
                                                        RectF[] fromBounds = new RectF[size];
                                                        for (int i = 0; i < size; i++) {
                                                            RectF saved;
                                                            if (startBounds != null && i < startBounds.size()) {
                                                                saved = (RectF) startBounds.get(i);
                                                            } else {
                                                                saved = null;
                                                            }
                                                            if (saved != null) {
                                                                fromBounds[i] = new RectF(saved);
                                                            } else {
                                                                fromBounds[i] = list.get(i) != null
                                                                        ? new RectF(((TextBlock) list.get(i)).bounds) : null;
                                                            }
                                                        }
                                                        RectF[] toBounds = BoundsUtils.copyBounds(list);
                                                        image.handles.transformAndApply(list, fromBounds, toBounds, "groupMove");
                                                    }
                                                } else {
                                                    TextBlock moved = state.activeBlock;
                                                    // Marks that an image was moved rather than resized,
                                                    // since no handle was held.
                                                    if (moved != null && moved.isImage() && state.lineStart == -1) {
                                                        TextBlock movedAgain = state.activeBlock;
                                                        state.imageMoved = movedAgain != null && movedAgain.isImage();
                                                    }
                                                    TextBlock block = insert.activeBlock;
                                                    if (block != null) {
                                                        RectF content = block.contentBounds;
                                                        EzPdfEditorEngine engine = image.docEngine.getDocumentEditor();
                                                        if (engine == null) {
                                                            Logger2.log("persistBounds no engine "
                                                                    + BlockEditController.describeBlock(block));
                                                        } else {
                                                            // newBounds is where the drag left the block, and
                                                            // oldBounds is the clip rect, copied before any
                                                            // change. An empty clip rect means the start bounds
                                                            // are unknown.
                                                            RectF newBounds = new RectF(block.bounds);
                                                            RectF oldBounds = new RectF(insert.clipRect);
                                                            RectF oldContent = new RectF(content);
                                                            Matrix previousMatrix;
                                                            // The old transform is the base matrix for an image
                                                            // with an active caret, otherwise a copy of the
                                                            // block's own matrix, or null when it has none.
                                                            if (block.isImage() && insert.caretActive) {
                                                                previousMatrix = new Matrix(insert.baseMatrix);
                                                            } else if (block.matrix != null) {
                                                                previousMatrix = new Matrix(block.matrix);
                                                            } else {
                                                                previousMatrix = null;
                                                            }
                                                            Anchor previousAnchor;
                                                            // For an image whose transform anchor exists and is
                                                            // enabled, that anchor is the pre-drag value; in
                                                            // every other case the block's anchor is used.
                                                            if (!block.isImage() || (previousAnchor = insert.transform) == null
                                                                    || !previousAnchor.enabled) {
                                                                previousAnchor = block.anchor;
                                                            }
                                                            // A handle drag (or unknown start bounds) resizes; otherwise the block is translated.
                                                            boolean resized = insert.lineStart != -1 || oldBounds.isEmpty();
                                                            // Handle 3 makes resized true; a plain move with a
                                                            // known clip rect makes it false; an empty clip rect
                                                            // makes it true even for a move.
                                                            boolean textResized = resized && block.isText();
                                                            // The pre-drag bounds are recorded once, only if
                                                            // blockRect is still empty, the bounds changed and
                                                            // the drag was not a rotation. The block's page and
                                                            // index are kept with them.
                                                            if (!oldBounds.isEmpty() && !oldBounds.equals(newBounds)
                                                                    && insert.lineStart != 8 && insert.blockRect.isEmpty()) {
                                                                insert.blockRect.set(oldBounds);
                                                                insert.blockPageB = block.blockIndex;
                                                                insert.blockPageA = block.pageIndex;
                                                            }
                                                            Matrix newMatrix;
                                                            if (block.isImage()) {
                                                                // An image with a clip keeps its transform as it is.
                                                                // Otherwise a resize handle, or a missing transform,
                                                                // remaps the old transform from the old bounds to
                                                                // the new ones, or builds one from the new bounds, as
                                                                // does a plain move of an unrotated image, whose drag
                                                                // moved only its bounds. A rotation, or a rotated
                                                                // image's move (the drag moved its transform), keeps
                                                                // the current transform.
                                                                if (BlockEditController.hasClip(block) && block.matrix != null) {
                                                                    newMatrix = new Matrix(block.matrix);
                                                                } else {
                                                                    int dragHandle = insert.lineStart;
                                                                    if (dragHandle != 8 && (dragHandle != -1 || !block.isRotated())
                                                                            || block.matrix == null) {
                                                                        // Handle 3 or an unrotated move remaps the old
                                                                        // matrix from the old bounds to the new ones when
                                                                        // both exist; otherwise the matrix is built from the
                                                                        // new bounds.
                                                                        if (block.matrix != null && !oldBounds.isEmpty()) {
                                                                            newMatrix = GeometryUtils.remapMatrix(block.matrix,
                                                                                    oldBounds, newBounds);
                                                                        } else {
                                                                            newMatrix = GeometryUtils.matrixForBounds(newBounds);
                                                                        }
                                                                    } else {
                                                                        newMatrix = new Matrix(block.matrix);
                                                                    }
                                                                }
                                                            } else {
                                                                newMatrix = null;
                                                            }
                                                            if (block.isImage() && newMatrix != null) {
                                                                // The block gets its own copy, so it does not share
                                                                // the matrix instance passed to the task. A clipped
                                                                // image also has its anchor rebuilt around the new
                                                                // transform.
                                                                block.matrix = new Matrix(newMatrix);
                                                                if (BlockEditController.hasClip(block)) {
                                                                    Anchor anchor = block.anchor;
                                                                    block.anchor = anchor.withTransform(anchor.shape, newMatrix);
                                                                }
                                                            } else if (block.isText()) {
                                                                // A text move shifts the old content rect by the
                                                                // bounds offset, so old left and top of 100, 50 and
                                                                // new 130, 40 move the content by (30, -10). A
                                                                // resize, or unknown old bounds, makes the content
                                                                // equal to the new bounds.
                                                                if (!resized && !oldBounds.isEmpty()) {
                                                                    content.set(oldContent);
                                                                    content.offset(newBounds.left - oldBounds.left,
                                                                            newBounds.top - oldBounds.top);
                                                                } else {
                                                                    content.set(newBounds);
                                                                }
                                                            }
                                                            // The operation name is passed to the task and to
                                                            // refuseChange as well as logged: images always use
                                                            // a transform name, and text uses setBlockBounds or
                                                            // translateBlock depending on resized.
                                                            String operation;
                                                            if (block.isImage()) {
                                                                operation = BlockEditController.hasClip(block)
                                                                        ? "transformImageWithClip" : "transformImage";
                                                            } else if (resized) {
                                                                operation = "setBlockBounds";
                                                            } else {
                                                                operation = "translateBlock";
                                                            }
                                                            Logger2.log("persistBounds start action=" + operation + " "
                                                                    + BlockEditController.describeBlock(block));
                                                            long startTime = SystemClock.elapsedRealtime();
                                                            // The task gets copies of the old bounds, content,
                                                            // matrix and anchor. If the queue refuses the work,
                                                            // the same pre-drag values go to refuseChange.
                                                            if (!image.scheduler.enqueue(new PersistBoundsTask(image, block, engine,
                                                                    newBounds, newMatrix, resized, oldBounds, textResized,
                                                                    operation, startTime, oldContent, previousMatrix,
                                                                    previousAnchor), true)) {
                                                                image.refuseChange(operation, block,
                                                                        "the editor queue is no longer accepting work",
                                                                        oldBounds, oldContent, previousMatrix, previousAnchor);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                h.resetDrag();
                                            }
                                            // resetState gets true only for an UP while blockRect
                                            // holds recorded bounds.
                                            handled = true;
                                            state.resetState(pointerAction == MotionEvent.ACTION_UP
                                                    && !state.blockRect.isEmpty());
                                            stopHandler.run();
                                            break done;
                                        }
                                        // From here the gesture counts as a tap, so a CANCEL or a
                                        // moved finger just resets and stays unhandled.
                                        if (pointerAction != MotionEvent.ACTION_UP || state.dragging) {
                                            state.resetState(false);
                                            break notHandled;
                                        }
                                        // A tap counts only when the UP hits the same kind and the
                                        // same block as the DOWN, and the DOWN kind was non-zero.
                                        int tapHit = selection.getHitHandle(x, y);
                                        TextBlock tapped = selection.findShapeAt(x, y, (TextBlock) null);
                                        boolean sameTarget = state.anchorBlock == tapped;
                                        int downHit = state.rowCount;
                                        if (downHit != 0 && tapHit == downHit && sameTarget) {
                                            long eventTime = event.getEventTime();
                                            // Two taps within 300 ms and twice the touch slop count as a double tap.
                                            float tapSlop = layout.density() * 8.0f * 2.0f;
                                            boolean doubleTap = eventTime - h.lastTapTime <= 300L
                                                    && Math.abs(x - h.lastX) <= tapSlop
                                                    && Math.abs(y - h.lastY) <= tapSlop;
                                            // The time and position are saved on every tap, so
                                            // each tap is compared with the one before it.
                                            h.lastTapTime = eventTime;
                                            h.lastX = x;
                                            h.lastY = y;
                                            if (doubleTap && h.selectWordAt(x, y)) {
                                                Logger2.log("doubleTapSelect x=" + x + " y=" + y);
                                                // Clearing the time makes the next tap start a new
                                                // pair instead of forming another double tap with
                                                // this one.
                                                h.lastTapTime = 0L;
                                                state.resetState(false);
                                            } else {
                                                Logger2.log("clickBlock block=" + tapHit
                                                        + " pageBlock=" + BlockFormatter.describe(tapped)
                                                        + " x=" + x + " y=" + y);
                                                h.handleTap(x, y);
                                                state.resetState(false);
                                            }
                                        } else {
                                            // A click outside ends the edit only when nothing was
                                            // hit at DOWN or UP and something is being edited.
                                            // With editState 0 and no loading session, there is
                                            // nothing to end and the event is unhandled.
                                            if (downHit != 0 || tapHit != 0 || state.editState == 0 && !state.isLoading) {
                                                state.resetState(false);
                                                break notHandled;
                                            }
                                            Logger2.log("clickOutside x=" + x + " y=" + y);
                                            // The edit is ended before the selection is cleared,
                                            // then the view is redrawn and the selection callback
                                            // runs.
                                            h.editorController.endEdit(true, true);
                                            state.clearSelection();
                                            view.invalidate();
                                            stopHandler.run();
                                            state.resetState(false);
                                        }
                                    } else {
                                        // Insert tools act on a clean UP only; a CANCEL or a
                                        // dragged finger just resets.
                                        if (pointerAction != MotionEvent.ACTION_UP || state.dragging) {
                                            state.resetState(false);
                                            break notHandled;
                                        }
                                        Logger2.log("insertToolTap tool=" + state.mode + " x=" + x + " y=" + y);
                                        h.handleTap(x, y);
                                        state.resetState(false);
                                    }
                                }
                            }
                        }
                    } else {
                        // A second finger during a selection drag cancels the selection and sets
                        // dragFlag, so the rest of the gesture is swallowed. Without a selection
                        // drag, multi-pointer events are unhandled.
                        if (!h.selectionDragging) {
                            break notHandled;
                        }
                        h.selectionDragging = false;
                        h.dragFlag = true;
                        overlay.cancelSelection();
                    }
                }
                // Reached by breaking out of consumed or by falling off its end, for example on a
                // MOVE while a menu item is held.
                handled = true;
                break done;
            }
            // Reached only by breaking out of notHandled.
            handled = false;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            // The DOWN result becomes the gesture's claim for all later events.
            h.resizeFlag = handled;
            return handled;
        }
        // A claimed gesture reports true even for an event no branch handled. The claim ends at UP
        // or CANCEL, so the next gesture starts clean.
        boolean result = handled || h.resizeFlag;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            h.resizeFlag = false;
        }
        return result;
    }

    /**
     * Wraps the supplier and callback in a TaskRunnable with tag 11 and returns whatever the
     * queue's enqueue returns, so false means the queue did not take the work.
     */
    public boolean enqueueEdit(ResultSupplier supplier, ResultCallback callback) {
        TextEditQueue manager = (TextEditQueue) this.session.queue;
        return manager.enqueue(
                new TaskRunnable(manager, supplier, callback, 11),
                true
        );
    }
}
