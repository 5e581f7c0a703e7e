package app.widget;

import java.util.ArrayDeque;

import factory.ResourceFactory;

/**
 * The pool of locked-resource wrappers (resource.JsonEncodingException.POOL): a recycled wrapper
 * is given back with {@link #release} and handed out again by {@link #acquire}, so wrapping a
 * resource doesn't allocate each time. At most maxSize wrappers are kept.
 */
public final class WidgetRegistry {
    private final int maxSize;
    private final ResourceFactory factory;
    private final ArrayDeque<Object> free = new ArrayDeque<>();

    public WidgetRegistry(int maxSize, ResourceFactory factory) {
        this.maxSize = maxSize;
        this.factory = factory;
    }

    /** A pooled wrapper, or a new one from the factory when none is free. */
    public synchronized Object acquire() {
        Object instance = free.poll();
        return instance != null ? instance : factory.create();
    }

    /**
     * Gives {@code instance} back; returns false, dropping it, when the pool is full or already
     * holds it.
     */
    public synchronized boolean release(Object instance) {
        if (free.size() >= maxSize || free.contains(instance)) {
            return false;
        }
        free.push(instance);
        return true;
    }
}
