package anchor;

/**
 * Shape of an image clip, with the code the PDF engine stores for it (0 means no clip and has no
 * constant here).
 */
public enum AnchorKind {
    RECT(1),
    CIRCLE(2);

    /** The engine's shape code. */
    public final int code;

    AnchorKind(int code) {
        this.code = code;
    }
}
