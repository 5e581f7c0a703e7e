package messages;

/** Handles a message and returns its answer (may be null). */
public interface MessageHandler {
    Object handle(BlockMessage message);
}
