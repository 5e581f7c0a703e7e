package callbacks;

/**
 * Something holding state between uses that can be set back to its start
 * (app.support.MultiTaskHelper's roles keep none, so their reset changes nothing).
 */
public interface EventCallback {
    /** Sets this back to its starting state. */
    void reset();
}
