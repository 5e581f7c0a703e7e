package app.support2;

import app.blocks.BlockActions;
import app.callback.StampSheetCallback;
import app.comment.CommentTextCallback;
import app.style.StyleChangeListener;

/**
 * Receives the colour picked in a visual stamp's colour sheet (kind 13, the only kind written).
 * The first colour picked while the sheet still answers its request closes the sheet and goes to
 * the page view; anything reported after that is ignored.
 */
public final class SheetResultHandler implements StyleChangeListener {
    public final int kind;
    public final BlockActions actions;
    public final CommentTextCallback request;
    public final StampSheetCallback callback;
    /** Set once a colour was applied, so a second report cannot recolour the stamp again. */
    public boolean applied;

    public SheetResultHandler(int kind, BlockActions actions, CommentTextCallback request,
            StampSheetCallback callback, boolean applied) {
        this.kind = kind;
        this.actions = actions;
        this.request = request;
        this.callback = callback;
        this.applied = applied;
    }

    /**
     * Closes the sheet, then recolours. A sheet whose request was replaced or cancelled meanwhile
     * no longer applies anything.
     */
    @Override
    public void onColorChanged(int color) {
        if (applied || actions.pendingComment != request) {
            return;
        }
        applied = true;
        actions.dismiss();
        callback.onColorPicked(request, color);
    }

    /** A colour sheet (panel mode 0) has no size slider, so this never applies anything. */
    @Override
    public void onSizeChanged(float sizePt) {
    }

    /** A colour sheet (panel mode 0) has no opacity slider, so this never applies anything. */
    @Override
    public void onOpacityChanged(int pct) {
    }
}
