package connector;

import java.util.function.Supplier;

/**
 * A component registered under {@link #type} whose value comes from another component, looked up
 * through {@link #provider} only when it is first needed.
 */
public final class TypedComponent {

    /** The type the component stands under. */
    public final Class<?> type;
    /** The deferred lookup of the component that supplies the value. */
    public final Supplier<?> provider;

    public TypedComponent(Class<?> type, Supplier<?> provider) {
        this.type = type;
        this.provider = provider;
    }
}
