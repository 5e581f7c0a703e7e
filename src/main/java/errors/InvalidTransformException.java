package errors;

/**
 * Thrown by the decoder (compression.BrotliDecoderBase) when the stream asks for a transform the decoder does not know.
 */
public class InvalidTransformException extends Exception {
    public InvalidTransformException(final String message) {
        super(message);
    }
}
