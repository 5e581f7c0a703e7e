package model;

/**
 * A context holding two values, for matchers that test both (see matchers.OptionalTripleMatcher:
 * two constraints on {@link #first}, one on {@link #second}).
 */
public final class PairValue {
    public final Object first;
    public final Object second;

    public PairValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
