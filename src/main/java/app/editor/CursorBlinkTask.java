package app.editor;

/**
 * Main-thread {@link Runnable} for {@link TextEditController}, chosen by {@code kind}.
 *
 * <p>{@code kind 0} blinks the caret: while editing it flips the caret visibility,
 * invalidates the editor view and reposts itself 500 ms later. Every other kind scrolls
 * the view to the caret.
 */
public final class CursorBlinkTask implements Runnable {

    public final int kind;
    public final TextEditController owner;

    public CursorBlinkTask(TextEditController owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            TextEditController t = owner;
            EditState es = t.editState;
            // No repost once either flag is false, so the blink loop stops by itself after editing
            // ends.
            if (!es.canUndo || !es.isLoading) return;
            es.isVisible = !es.isVisible;
            t.editorView.invalidate();
            // Reposts this same instance. Each visible or hidden phase lasts 500 ms, so a full
            // blink takes 1 s.
            t.uiHandler.postDelayed(this, 500L);
            return;
        }
        // Kinds 1, 2 and every other non-zero kind all scroll to the caret.
        if (kind == 1) {
            owner.scrollToCaret();
            return;
        }
        if (kind == 2) {
            owner.scrollToCaret();
            return;
        }
        owner.scrollToCaret();
    }
}
