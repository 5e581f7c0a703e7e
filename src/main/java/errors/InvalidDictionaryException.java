package errors;

/**
 * Thrown by the decoder (compression.BrotliDecoderBase) when the stream refers to a dictionary entry that does not exist.
 */
public class InvalidDictionaryException extends Exception {
    public InvalidDictionaryException(final String message) {
        super(message);
    }
}
