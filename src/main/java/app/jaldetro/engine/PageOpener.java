package app.jaldetro.engine;

import com.briteto.pdf.PdfCore;
import com.briteto.pdf.edit.EzPdfEditorPage;

import diagnostics.EditorLog;

import java.util.ArrayList;

/**
 * Opens native editor pages for an {@link EzPdfEditorEngine}'s page cache (androidx.room.a0_2)
 * and hands every font the engine has registered to each new page, so a page opened late types
 * with the same faces as the pages opened before it.
 */
public final class PageOpener {
    public final EzPdfEditorEngine engine;

    public PageOpener(EzPdfEditorEngine engine) {
        this.engine = engine;
    }

    /** The document's current version: any structure or annotation change makes open pages stale. */
    public int documentVersion() {
        PdfCore core = (PdfCore) engine.host.value;
        return core.structureVersion + core.annotVersion;
    }

    /**
     * Opens page pageIndex of the engine's document and registers the editor font faces with it;
     * null when the document has no native handle or the page can't be opened.
     */
    public EzPdfEditorPage openPage(int pageIndex) {
        ArrayList<ByteSource> sources = engine.fontSources;
        long handle = ((PdfCore) engine.host.value).handle;
        // A zero native handle means no open native document, so no page can be opened.
        if (handle == 0L) {
            return null;
        }
        EzPdfEditorPage page = EzPdfEditorPage.open(pageIndex, handle);
        if (page != null) {
            // Only sources that produce non-empty bytes count as tried. fontSourceIds is read
            // with the same index, so it must stay parallel to fontSources. For example, 4
            // sources with one empty gives tried = 3, and 2 successful addFont calls log
            // "accepted 2 of 3".
            int tried = 0;
            int accepted = 0;
            for (int i = 0; i < sources.size(); i++) {
                byte[] bytes = sources.get(i).read();
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                tried++;
                if (page.addFont(engine.fontSourceIds.get(i), bytes) >= 0) {
                    accepted++;
                }
            }
            // When nothing was tried, no warning is written, because accepted < tried is then
            // false.
            if (tried > 0 && accepted == 0) {
                EditorLog.warn("EzPdfEditorEngine: page " + pageIndex + " accepted 0 of " + tried
                        + " editor faces — the native glyph service registered none of them, so typing"
                        + " falls back to the page's own font and any rune outside its encoding will be"
                        + " refused at save (is libezpdf built with FreeType?)");
            } else if (accepted < tried) {
                EditorLog.warn("EzPdfEditorEngine: page " + pageIndex + " accepted " + accepted + " of "
                        + tried + " editor faces");
            }
        }
        // A page is returned even when it refused every face; the warnings above are the only
        // signal.
        return page;
    }
}
