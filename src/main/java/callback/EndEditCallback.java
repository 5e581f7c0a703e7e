package callback;

import app.editor.EditListener;
import app.editor.TextEditController;

/**
 * Told when the native text session that TextEditController.endEdit closed through the queue
 * (TextEditQueue.endNativeEdit) is done: on finish the editor no longer counts a native session
 * open; once the document was reloaded (start of the next state) the editor is redrawn and its
 * chrome refreshed, so undo and the toolbar follow the saved text.
 */
public final class EndEditCallback implements EditListener {
    public final TextEditController controller;

    public EndEditCallback(TextEditController controller) {
        this.controller = controller;
    }

    @Override
    public void onFinish() {
        controller.editState.needsLayout = false;
    }

    @Override
    public void onStart() {
        controller.editorView.invalidate();
        controller.refreshCallback.run();
    }
}
