package yk;

/**
 * One font the PDF text editor offers: its display name, where it comes from, the font id the
 * editor engine and the style toolbar use for it, and where its file is (an asset path for a
 * bundled face, a file path for a downloaded one; a device font has neither).
 */
public final class FontEntry {
    public final String name;
    public final FontSource source;
    /** Font id: EzPdfEditorEngine.loadFamilyFont reads ids 12 to 31 from {@link #filePath}. */
    public final int code;
    public final String assetPath;
    public final String filePath;

    public FontEntry(String name, FontSource source, int code, String assetPath, String filePath) {
        this.name = name;
        this.source = source;
        this.code = code;
        this.assetPath = assetPath;
        this.filePath = filePath;
    }
}
