/*
 * Pairs a Class with a Glide Encoder in two final fields, with no null checks.
 */
package app.lookup;

import com.bumptech.glide.load.Encoder;

public final class ClassBinding {
    public final Encoder handler;
    public final Class<?> type;

    public ClassBinding(Class<?> type, Encoder handler) {
        this.type = type;
        this.handler = handler;
    }
}
