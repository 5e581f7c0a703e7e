package timestamp;

/** A time-stamp response or token that can't be read or doesn't check out. */
public class TspException extends Exception {
    public TspException(String message) {
        super(message);
    }

    public TspException(String message, Throwable cause) {
        super(message, cause);
    }
}
