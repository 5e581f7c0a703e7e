package androidx.datastore.preferences.protobuf;

/**
 * An unchecked error thrown by the readers and writers, told apart by kind:
 * <ul>
 *   <li>8: the JSON reader gave up, with the message saying where (nesting deeper than 256).</li>
 *   <li>18: a stream or element step failed (an unread that could not push back, an element type
 *   that cannot be written); it carries no message.</li>
 * </ul>
 * Callers catch it as a RuntimeException; the kind is kept for logging.
 */
public final class ReadWriteException extends RuntimeException {
    public final int kind;

    public ReadWriteException(int kind) {
        super();
        this.kind = kind;
    }

    public ReadWriteException(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
