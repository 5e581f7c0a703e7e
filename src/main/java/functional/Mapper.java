package functional;

/** Maps one value to another, e.g. a holder to the value it holds. */
public interface Mapper {
    /** The value {@code input} maps to. */
    Object map(Object input);
}
