package app.keys;

import content.ContentNode;

/**
 * The PDF text editor's keyboard shortcut handler, kept in {@code ContentNode.tabHost}.
 * EditorController.handleKeyEvent reads the session back through {@link #owner} and runs the
 * shortcuts on it (Ctrl+Z undo, Delete, Escape, Ctrl+C duplicate, arrow-key nudge through the
 * session's keyHandler).
 */
public final class KeyShortcutHandler {
    /** The editing session the shortcuts act on. */
    public final ContentNode owner;

    public KeyShortcutHandler(ContentNode owner) {
        this.owner = owner;
    }
}
