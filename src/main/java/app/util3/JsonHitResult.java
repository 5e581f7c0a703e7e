package app.util3;

/**
 * Where the block action menu was drawn last, kept for the touch that follows
 * (EditorController): a press counts as a menu press only while the menu is shown
 * ({@code EditState.menuShown}), the selection is still single or multiple as it was when the
 * menu was drawn ({@link #multiSelection}), and the press lies in {@link #bounds}; the first item
 * rect holding the point gives its action code.
 */
public final class JsonHitResult {
    /** The editor state the menu belongs to (an app.editor.EditState). */
    public final Object state;
    /** Whether the menu was drawn for several selected blocks. */
    public boolean multiSelection;
    /** The whole menu, in view coordinates (a RectF); empty while nothing was drawn. */
    public Object bounds = new android.graphics.RectF();
    /** Each item's rect, in view coordinates (a RectF[]). */
    public Object itemRects = new android.graphics.RectF[0];
    /** Each item's action code, parallel to {@link #itemRects} (an int[]). */
    public Object itemActions = new int[0];

    public JsonHitResult(Object state) {
        this.state = state;
    }
}
