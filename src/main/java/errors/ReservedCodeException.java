package errors;

/**
 * Thrown by the decoder (compression.BrotliDecoderBase) when the stream uses a code that the format reserves.
 */
public class ReservedCodeException extends Exception {
    public ReservedCodeException(final String message) {
        super(message);
    }
}
