package common;

import app.editor.EditCallback;
import app.editor.MenuActionHandler;
import blocks.TextBlock;

/**
 * The list-style change's outcome (RteDockPresenter): the block's list style was set before the
 * engine ran, so a failed edit puts the style it had back and redraws.
 */
public final class Block implements EditCallback {
    public final MenuActionHandler host;
    public final TextBlock block;
    public final int oldStyle;

    public Block(MenuActionHandler host, TextBlock block, int oldStyle) {
        this.host = host;
        this.block = block;
        this.oldStyle = oldStyle;
    }

    @Override
    public final void onFontRejected(String reason, TextBlock textBlock, boolean success) {
        if (!success) {
            this.block.listStyle = this.oldStyle;
            this.host.view.invalidate();
        }
    }
}
