package content;

/**
 * Content handed over with its media type (e.g. "text/plain", "image/png"). Subclasses carry the
 * bytes; the base says how they are to be read.
 */
public abstract class Payload {
    /** True for binary content, false for text (bytes that decode to characters). */
    public final boolean binary;
    /** Media type of the content, e.g. "application/json". */
    public final String mimeType;

    protected Payload(boolean binary, String mimeType) {
        this.binary = binary;
        this.mimeType = mimeType;
    }
}
