package app.ui;

/**
 * A translation model that could not be loaded (missing or unreadable file), with the error code
 * the analytics report (13 = internal).
 */
public class ModelLoadException extends Exception {
    public final int code;

    public ModelLoadException(String message, int code) {
        super(message);
        this.code = code;
    }
}
