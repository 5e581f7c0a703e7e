package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

/** A {@link PageEdit} whose implementation names its step applyEdit. */
public interface EngineCallback extends PageEdit {

    boolean applyEdit(EzPdfEditorPage page);

    @Override
    default boolean apply(EzPdfEditorPage page) {
        return applyEdit(page);
    }
}
