package app.block;

import android.graphics.RectF;

/**
 * What the PDF editor's floating toolbar should show now (EditorController.getEditorState): the
 * kind of selection and where it is on screen, with the flags that pick the toolbar's actions.
 */
public final class ToolbarCommand {
    /** Nothing to show: the editor is off or nothing is selected. */
    public static final ToolbarCommand EMPTY = new ToolbarCommand(0, new RectF(), false, false, false, false);

    /** 0 nothing, 2 a text block, 3 an image, 4 several blocks. */
    public final int kind;
    /** The selection's bounds in view coordinates; the toolbar is placed next to them. */
    public final RectF bounds;
    /** True while text is being edited (the text tools apply). */
    public final boolean editing;
    /** True for a multi-selection (the align and distribute tools apply). */
    public final boolean multiple;
    /** True for an image whose placement isn't locked (move, rotate and crop apply). */
    public final boolean movable;
    /** True when a text range is selected (copy and cut apply). */
    public final boolean hasSelection;

    public ToolbarCommand(int kind, RectF bounds, boolean editing, boolean multiple, boolean movable,
            boolean hasSelection) {
        this.kind = kind;
        this.bounds = bounds;
        this.editing = editing;
        this.multiple = multiple;
        this.movable = movable;
        this.hasSelection = hasSelection;
    }
}
