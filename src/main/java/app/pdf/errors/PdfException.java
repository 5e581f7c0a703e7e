package app.pdf.errors;

/**
 * A PDF operation (signing, reading a certificate store, writing a signed document) failed; the
 * message says which step and why, so it can be shown to the user as is.
 */
public class PdfException extends Exception {

    public PdfException(String message) {
        super(message);
    }

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
