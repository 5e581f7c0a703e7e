package messages;

/** An owner whose messages go through its {@link #getHandler() handler}. */
public interface ResultCallback {
    MessageDispatcher getHandler();
}
