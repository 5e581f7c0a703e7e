package errors;

/** A failure handed to an {@link ErrorHandler}, which either recovers from it or rethrows it. */
public class HandledException extends RuntimeException {
    public HandledException(String message, Throwable cause) {
        super(message, cause);
    }
}
