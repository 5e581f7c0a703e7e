package fonts;

/**
 * How the editor answers a tap on text whose font the device lacks: keep going as is, offer to
 * download the family, or offer a bundled face in its place.
 *
 * <p>Kinds (also read as {@link #mode} and {@link #installState}): 1 nothing to do, 2 the family
 * can be downloaded, 3 a metric-compatible bundled face exists (e.g. Tinos for Times New Roman),
 * 4 only a generic fallback (Noto Sans, Noto Serif or Roboto Mono). Match types: 1 exact (the
 * family itself), 2 compatible, 3 similar.
 */
public final class FontResolution {

    /** Nothing to resolve: the block's font is standard or already has installed faces. */
    public static final FontResolution DEFAULT = new FontResolution(1, 1, "", "", null);

    public final int kind;
    /** Same as {@link #kind}. */
    public final int mode;
    /** Same as {@link #kind}; 2 means the face must be downloaded first. */
    public final int installState;
    public final int matchType;
    /** The font the document asks for. */
    public final String fontName;
    /** The face offered instead (the family itself when it can be downloaded). */
    public final String substituteName;
    /** Asset path of the bundled substitute, e.g. "fonts/tinos-b.ttf"; null when none. */
    public final String fontPath;

    public FontResolution(int kind, int matchType, String fontName, String substituteName, String fontPath) {
        this.kind = kind;
        this.mode = kind;
        this.installState = kind;
        this.matchType = matchType;
        this.fontName = fontName;
        this.substituteName = substituteName;
        this.fontPath = fontPath;
    }
}
