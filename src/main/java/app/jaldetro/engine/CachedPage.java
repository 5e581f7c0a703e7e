package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

/**
 * A native page open for reading or editing outside any history, kept in the engine's recently
 * used list; it is reused while the document is still at {@link #version}.
 */
public final class CachedPage {
    public final int pageIndex;
    public final int version;
    public final EzPdfEditorPage page;

    public CachedPage(int pageIndex, int version, EzPdfEditorPage page) {
        this.pageIndex = pageIndex;
        this.version = version;
        this.page = page;
    }
}
