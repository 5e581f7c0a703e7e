package holders;

/**
 * A mutable slot for a value set after construction, tagged with what it holds (e.g. 5: a
 * digest set up by ViewerActionHandler.createDigestCalculator).
 */
public final class Holder {
    /** What the value is, as chosen by the producer. */
    public final int kind;
    /** The held value; null until it is set. */
    public Object value;

    public Holder(int kind) {
        this.kind = kind;
    }
}
