package app.forms;

import java.net.URL;

import app.editor.ResultSupplier;

import app.ink.EraserController;

/** Deferred call that reads from the source at the given index and offset. */
public final class FetchTask implements ResultSupplier {
    public int index;
    public Object source;

    public long offset;

    public FetchTask(int index, URL source, long offset) {
        this.index = index;
        this.source = source;
        this.offset = offset;
    }

    /**
     * Returns the undo manager's fetch for index and offset; source must hold an EraserController
     * by the time this runs.
     */
    @Override
    public Object run() {
        EraserController eraserController = (EraserController) source;
        return eraserController.undoManager.createSession(index, offset);
    }

    /**
     * Leaves index 0, source null and offset 0; the fields must be set before run.
     */
    public FetchTask() {}
}
