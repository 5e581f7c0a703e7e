/*
 * Updates a ReaderGestureHandler. Mode 0 signals the end of content state. Other modes refresh the
 * direct editor only when it exists and direct-editor mode is on.
 */
package app.pdf.render;

public final class EditorRefreshTask implements Runnable {
    public final int mode;
    public final ReaderGestureHandler editor;

    public EditorRefreshTask(ReaderGestureHandler readerGestureHandler, int i) {
        this.mode = i;
        this.editor = readerGestureHandler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.editor.notifyEndContentState();
                return;
            default:
                ReaderGestureHandler handler = this.editor;
                if (handler.directEditor != null && handler.directEditorMode) {
                    handler.directEditor.refresh();
                }
                // Invalidation runs even when there is no direct editor to refresh.
                handler.invalidate();
                return;
        }
    }
}
