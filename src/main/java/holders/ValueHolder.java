package holders;

/**
 * A value handed between steps together with an int telling what it is (e.g. 24: a settings
 * file's contents, 2: a view), so that a mapper that only wants the payload can take
 * {@link #value} without knowing the producer.
 */
public final class ValueHolder {
    /** The payload, stored as given (may be null). */
    public final Object value;
    /** What the payload is, as chosen by the producer. */
    public final int kind;

    public ValueHolder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
