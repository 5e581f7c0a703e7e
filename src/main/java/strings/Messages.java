package strings;

/** Builds error messages that carry the message of the exception behind them. */
public final class Messages {
    private Messages() {
    }

    /**
     * The prefix followed by the cause's message, e.g. "exception decoding Hex string: bad digit".
     */
    public static String appendMessage(Throwable cause, StringBuilder prefix) {
        return prefix.append(cause.getMessage()).toString();
    }
}
