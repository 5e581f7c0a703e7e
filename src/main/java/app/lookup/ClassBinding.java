package app.lookup;

import w5.c_2;

/**
 * Immutable pairing of a class with its handler. Both fields are set once and never checked for
 * null.
 */
public final class ClassBinding {
    public final c_2 handler;
    public final Class<?> type;

    /**
     * Parameter order is type, then handler, which is the reverse of the field order.
     */
    public ClassBinding(Class<?> type, c_2 handler) {
        this.type = type;
        this.handler = handler;
    }
}
