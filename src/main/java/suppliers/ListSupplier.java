package suppliers;

/**
 * Makes a new, empty, mutable list each time it is asked, for a reader that fills a list it
 * does not create itself.
 */
public interface ListSupplier {

    /** A new empty list. */
    Object newList();
}
