package app.jaldetro.engine;

import com.briteto.pdf.edit.EzPdfEditorPage;

import java.util.ArrayList;

/**
 * The edit history of one page: the native page objects opened for it one after another
 * (snapshots), each with its own undo stack. {@link EzPdfEditorEngine#undo} steps back to the
 * previous snapshot when the current one has nothing left to undo, and a redo steps forward.
 */
public final class PageCacheEntry {
    /** The document version (structure + annotation versions) the pages were opened at. */
    public final int version;
    /** The snapshots, oldest first; at most 24 are kept. */
    public final ArrayList<EzPdfEditorPage> pages = new ArrayList<>();
    /** The snapshot edits go to now. */
    public int index;
    /** Set when the next edit should go to a freshly opened page appended to {@link #pages}. */
    public boolean snapshotPending;

    public PageCacheEntry(int version) {
        this.version = version;
    }
}
