package errors;

/**
 * A failure while decoding (kind 1) or encoding (kind 2) text such as a hex string; unchecked,
 * so the codecs' callers need not declare it.
 */
public class CodecException extends IllegalStateException {

    /** 1 when decoding failed, 2 when encoding failed. */
    public final int kind;
    /** What went wrong underneath, or null. */
    public Throwable cause;

    public CodecException(String message, Throwable cause, int kind) {
        super(message);
        this.cause = cause;
        this.kind = kind;
    }

    public CodecException(String message, int kind) {
        this(message, null, kind);
    }

    @Override
    public synchronized Throwable getCause() {
        return cause;
    }
}
