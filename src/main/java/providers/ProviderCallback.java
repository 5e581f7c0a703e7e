package providers;

/**
 * Hands out a component that may be made, or become available, only when first asked for (a
 * settings object, an optional native component), so that holders don't build it up front.
 */
public interface ProviderCallback {
    /** The component; made on the first call when it is made lazily. */
    Object get();
}
