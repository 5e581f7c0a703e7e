package pool;

import app.widget.WidgetRegistry;

import factory.ResourceFactory;

/** Makes the object pools of the resource wrappers. */
public final class Pools {
    private Pools() {
    }

    /**
     * A thread-safe pool that keeps at most {@code maxSize} released objects and makes new ones
     * with {@code factory} when it is empty.
     */
    public static WidgetRegistry newPool(int maxSize, ResourceFactory factory) {
        return new WidgetRegistry(maxSize, factory);
    }
}
