package errors;

/** Decides what happens with a failure: return a replacement value, or rethrow it. */
public interface ErrorHandler {
    /** A value to use instead of the failed one; a handler that can't recover throws {@code error}. */
    Object handle(HandledException error);
}
