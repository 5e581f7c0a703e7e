package app.editor.state;

import app.jaldetro.engine.EzPdfEditorEngine;

/**
 * The direct editor's hold on its content engine, which is made when content editing starts and
 * dropped when the document is released. {@link #engine()} gives null once there is no usable
 * engine, so callers treat content editing as unavailable.
 */
public final class EngineRef {
    public volatile EzPdfEditorEngine engine;

    public EngineRef(EzPdfEditorEngine engine) {
        this.engine = engine;
    }

    /** The engine, or null when none was made or it was closed. */
    public EzPdfEditorEngine engine() {
        EzPdfEditorEngine current = engine;
        return current != null && !current.closed ? current : null;
    }
}
