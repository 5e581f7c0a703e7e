/*
 * Applies one choice from a dock panel, keyed by mode and argument. Colour and font choices go
 * through the presenter's host EditorController, copying the current style with one field
 * replaced. Alignment instead edits the session's active text block directly and queues a native
 * operation for it.
 */
package app.galderix;

import android.view.View;

import com.syromex.pdf.editor.ui.features.text.RteDock;

import actions.BlockActions;
import app.editor.BlockEditOperation;
import app.editor.EditState;
import app.editor.MenuActionHandler;
import app.work.dispatch.TaskRunnable;
import editor.input.EditorController;
import blocks.TextBlock;
import model.TextStyle;

/**
 * Click listener for one style choice: mode 0 sets block alignment to argument, mode 1 (a colour
 * swatch) sets the colour, and any other mode (a font row) sets the font.
 */
public final class StyleClickHandler implements View.OnClickListener {

    public final int mode;
    public final RteDock dock;
    public final int argument;


    /**
     * Note the parameter order: argument comes before mode.
     */
    public StyleClickHandler(RteDock dock, int argument, int mode) {
        this.mode = mode;
        this.dock = dock;
        this.argument = argument;
    }


    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                DockListener l = dock.listener;
                if (l != null) {

                    // Alignment goes past the controller: the session's action handler is cast to
                    // MenuActionHandler to reach its edit state, executor, view and dialogs.
                    MenuActionHandler array = (MenuActionHandler) ((RteDockPresenter) l).host.session.actionHandler;
                    EditState editState = array.state;
                    TextBlock activeBlock = editState.activeBlock;
                    // With no active block, or a block that is not editable, nothing changes.
                    if (activeBlock == null) return;

                    if (activeBlock.isEditable()) {
                        int operationType = argument;

                        TextStyle style = activeBlock.style;
                        if (style != null) {
                            // The block's own style takes argument as its alignment before the
                            // operation is queued, so it already holds the new value. A block with
                            // no style keeps none.
                            activeBlock.style = new TextStyle(style.fontId, style.fontSize, style.lineHeight,
                                    style.color, operationType,
                                    style.bold, style.italic, style.underline,
                                    style.strikethrough
                            );
                        }
                        int cursorPos = editState.textPosition;

                        // The operation carries argument and 0, and is queued under
                        // setBlockAlignment with the cursor position and the canvas callback.
                        BlockEditOperation op = new BlockEditOperation(activeBlock, operationType, 0);
                        array.executor.queueNativeText("setBlockAlignment", activeBlock, op, cursorPos, array.canvasCallback, null, true);

                        // Redraws after the edit, then runs the editor's refresh task.
                        array.view.invalidate();
                        ((TaskRunnable) ((BlockActions) array.propertyDialogs).taskRunner).run();

                    }
                }
                break;
            }
            case 1: {
                DockListener l2 = dock.listener;
                if (l2 != null) {
                    EditorController h = ((RteDockPresenter) l2).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    // With no current style there is nothing to copy, so the click does nothing.
                    if (currentStyle == null) break;
                    // Only the colour changes, to argument.
                    h.applyStyle(new TextStyle(currentStyle.fontId, currentStyle.fontSize, currentStyle.lineHeight,
                            argument, currentStyle.alignment, currentStyle.bold, currentStyle.italic,
                            currentStyle.underline, currentStyle.strikethrough));
                }
                break;
            }
            default: {
                DockListener l = dock.listener;
                if (l != null) {
                    EditorController h = ((RteDockPresenter) l).host;
                    TextStyle currentStyle = h.getCurrentStyle();
                    if (currentStyle == null) break;
                    // argument replaces the font; every other field is copied.
                    h.applyStyle(new TextStyle(argument, currentStyle.fontSize, currentStyle.lineHeight,
                            currentStyle.color, currentStyle.alignment, currentStyle.bold, currentStyle.italic,
                            currentStyle.underline, currentStyle.strikethrough));
                }
                break;
            }
        }
    }
}
