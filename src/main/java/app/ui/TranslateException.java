package app.ui;

/**
 * A failure of on-device translation, with the error code the analytics report (13 = internal,
 * for example unreadable model metadata).
 */
public class TranslateException extends Exception {
    public final int code;

    public TranslateException(String message, int code) {
        super(message);
        this.code = code;
    }

    public TranslateException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
