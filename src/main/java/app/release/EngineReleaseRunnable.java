package app.release;

import android.util.Log;

import app.jaldetro.engine.EzPdfEditorEngine;
import app.pdf.render.PdfViewBase;
import editor.input.EditorController;

/**
 * Runs when a released content editor's queue has gone quiet: the view lets go of that editor
 * and of its direct-edit engine, the engine is closed, and then the document release runs. It is
 * the with-editor counterpart of the path DocumentActivity takes when no editor is live, where
 * the engine is closed and the release runs at once.
 */
public final class EngineReleaseRunnable implements Runnable {
    public final PdfViewBase view;
    public final EditorController editor;
    public final Runnable release;
    /** Which teardown path built this runnable (DocumentActivity's onDestroy passes 7). */
    public final int kind;

    public EngineReleaseRunnable(PdfViewBase view, EditorController editor, Runnable release, int kind) {
        this.view = view;
        this.editor = editor;
        this.release = release;
        this.kind = kind;
    }

    @Override
    public void run() {
        EzPdfEditorEngine engine;
        synchronized (view) {
            if (view.releasedEditor == editor) {
                view.releasedEditor = null;
            }
            engine = view.directEngine;
            view.directEngine = null;
            view.directEngineOwner = null;
        }
        if (engine != null) {
            try {
                engine.close();
            } catch (Throwable error) {
                Log.e("DirectPdfEditor", "engine release failed", error);
            }
        }
        release.run();
    }
}
