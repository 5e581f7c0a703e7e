package lookup;

/** Gives the key a request is grouped under (for example one per origin). */
public interface KeyLookup {
    /** The key of {@code request}, or null when it has none. */
    String keyFor(Object request);
}
