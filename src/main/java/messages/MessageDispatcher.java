package messages;

/** Routes a message to whatever answers it. */
public interface MessageDispatcher {
    Object dispatch(BlockMessage message);
}
