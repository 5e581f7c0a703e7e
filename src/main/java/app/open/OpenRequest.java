package app.open;

/**
 * A document open handed over between launches of the reader: {@link #pending} holds the request
 * until the reader has opened it, then it is cleared.
 */
public final class OpenRequest {
    public static volatile Object pending;

    private OpenRequest() {
    }
}
