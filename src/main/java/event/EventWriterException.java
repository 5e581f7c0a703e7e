package event;

/** An event stream written out of order: an event that may not follow the last one, or a value where none belongs. */
public class EventWriterException extends RuntimeException {

    public EventWriterException(String message) {
        super(message);
    }
}
