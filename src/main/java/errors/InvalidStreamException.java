package errors;

/**
 * Thrown by the decoder (compression.BrotliDecoderBase) when the compressed stream is malformed.
 */
public class InvalidStreamException extends Exception {
    public InvalidStreamException(final String message) {
        super(message);
    }
}
