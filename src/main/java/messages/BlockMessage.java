package messages;

/** A message passed to a {@link MessageHandler}; what it carries is up to its dispatcher. */
public interface BlockMessage {
}
