package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

/** A {@link PageEdit} whose implementation names its step perform. */
public interface PageOperation extends PageEdit {

    boolean perform(EzPdfEditorPage page);

    @Override
    default boolean apply(EzPdfEditorPage page) {
        return perform(page);
    }
}
