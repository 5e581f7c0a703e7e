package app.style;

import android.view.View;

import com.syromex.pdf.editor.ui.features.text.RteDock;

import app.editor.BlockEditOperation;
import app.editor.MenuActionHandler;
import app.galderix.DockListener;
import app.galderix.RteDockPresenter;
import editor.input.EditorController;
import model.TextStyle;

/**
 * Click listener of a value chip in the text dock; kind 1 is a line-spacing preset: the edited
 * block's line height becomes its font size times the preset (1.5 at size 12 gives 18), every
 * other attribute stays, and the engine sets it on the block (setBlockLineHeight, as alignment
 * reaches setBlockAlignment). Without a listener or a current text style the click does nothing.
 */
public final class LineSpacingClickHandler implements View.OnClickListener {
    public final RteDock dock;
    public final float value;
    public final int kind;

    public LineSpacingClickHandler(RteDock dock, float value, int kind) {
        this.dock = dock;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        DockListener listener = dock.listener;
        if (listener == null) {
            return;
        }
        EditorController host = ((RteDockPresenter) listener).host;
        TextStyle style = host.getCurrentStyle();
        if (style == null) {
            return;
        }
        host.applyStyle(new TextStyle(style.fontId, style.fontSize, style.fontSize * value, style.color,
                style.alignment, style.bold, style.italic, style.underline, style.strikethrough));
        MenuActionHandler handler = (MenuActionHandler) host.session.actionHandler;
        handler.executor.queueNativeText("setBlockLineHeight", handler.state.activeBlock,
                new BlockEditOperation(handler.state.activeBlock, 0, 2), handler.state.textPosition,
                handler.canvasCallback, null, true);
    }
}
