// Stand-in for Guava's MoreObjects.ToStringHelper (Guava is not a dependency of the app): the
// "ClassName{value, ...}" builder app.tasks2.TaskRunnable's toString (kind 0) fills through a chain
// of app.support2.MultiHolder nodes (primary the value, secondary the next node).
package format;

import app.support2.MultiHolder;

public final class WidgetRegistry {
    private final String className;
    private final MultiHolder head = new MultiHolder();
    /** The last node of the chain; a new value is linked after it. */
    public Object tail = head;

    public WidgetRegistry(String className) {
        this.className = className;
    }

    /** "ClassName{a, b}": each linked node's value in order, null values written as "null". */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(32).append(className).append('{');
        String separator = "";
        for (MultiHolder node = (MultiHolder) head.secondary; node != null; node = (MultiHolder) node.secondary) {
            out.append(separator).append(node.primary);
            separator = ", ";
        }
        return out.append('}').toString();
    }
}
