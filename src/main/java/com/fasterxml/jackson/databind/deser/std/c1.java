package com.fasterxml.jackson.databind.deser.std;

import android.content.Context;
import android.util.TypedValue;

import java.util.Collection;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Small statics of ViewDragUtils: a stream over a collection, and theme attributes resolved to
 * their TypedValue (a color or a reference to one).
 */
public final class c1 {

    private c1() {
    }

    /**
     * A sequential stream over {@code items}, in their order: a collection's own stream, any other
     * iterable through its spliterator (as Guava's Streams.stream does).
     */
    public static <T> Stream<T> stream(Iterable<T> items) {
        if (items instanceof Collection) {
            return ((Collection<T>) items).stream();
        }
        return StreamSupport.stream(items.spliterator(), false);
    }

    /** The theme's value of {@code attr}, or null when the theme doesn't set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /**
     * The theme's value of {@code attr}; a theme without it is a programming error, reported with
     * the attribute's {@code name}.
     */
    public static TypedValue resolveOrThrow(Context context, int attr, String name) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(String.format(
                    "%1$s requires a value for the %2$s attribute to be set in your app theme.",
                    name, context.getResources().getResourceName(attr)));
        }
        return value;
    }
}
