package model;

/** A context holding one item, for matchers that test it (see matchers.OptionalPairMatcher). */
public final class Item {
    /** The item the matcher's constraints are checked against. */
    public final Object item;

    public Item(Object item) {
        this.item = item;
    }
}
