package inject;

/** Hands out an object on demand (a provider in a dependency graph); each call may build a new one. */
public interface Supplier {

    /** Returns the object this supplier provides. */
    Object get();
}
