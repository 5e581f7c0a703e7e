package containers;

import java.util.Set;
import java.util.function.Supplier;

import components.ComponentContainer;

/**
 * The container a component factory is given: it answers only for the types the component
 * declared as its dependencies and passes those lookups on to the registry's container, so that
 * a factory that asks for anything else fails at once instead of hiding a missing declaration.
 */
public final class RestrictedContainer implements ComponentContainer {

    /** The types the component declared it depends on. */
    public final Set<Class<?>> allowedTypes;
    /** The registry's container that holds the instances. */
    public final ComponentContainer delegate;

    public RestrictedContainer(Set<Class<?>> allowedTypes, ComponentContainer delegate) {
        this.allowedTypes = allowedTypes;
        this.delegate = delegate;
    }

    /** The instance of a declared dependency; an undeclared type throws IllegalArgumentException. */
    @Override
    public <T> T get(Class<T> type) {
        checkDeclared(type);
        return delegate.get(type);
    }

    /**
     * A deferred lookup of a declared dependency: the instance is fetched only when the supplier
     * is asked, so a component can depend on one that is built after it.
     */
    public <T> Supplier<T> getProvider(Class<T> type) {
        checkDeclared(type);
        return () -> delegate.get(type);
    }

    private void checkDeclared(Class<?> type) {
        if (!allowedTypes.contains(type)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency " + type + ".");
        }
    }
}
