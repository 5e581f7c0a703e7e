package model;

/** A value tagged with its kind (an int-held enum constant), for matchers that test the kind. */
public class KindedValue {
    /** The kind, as Ordinals numbers int-held constants (1 for the first). */
    public final int kind;

    public KindedValue(int kind) {
        this.kind = kind;
    }
}
