package app.editor;

/** Plain holder for two indices and four float coordinates. */
public final class EditRect {
    /**
     * Mutable public fields with no checks; callers keep them consistent.
     */
    public int start;
    public int end;
    public float l;
    public float t;
    public float r;
    public float b;
    /** Baseline y of a text line (MultiHolder.layoutText); the glyphs are drawn on it. */
    public float baseline;
}
