package app.jaldetro.engine;

/**
 * Supplies the bytes of a font file for {@link EzPdfEditorEngine#registerFont}; the engine keeps
 * the source so it can hand the same bytes to pages opened later.
 */
public interface ByteSource {

    /** The whole file, or null when it can't be read. */
    byte[] read();
}
