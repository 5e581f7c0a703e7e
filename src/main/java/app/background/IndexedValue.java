/*
 * Export result that pairs a value with its int index, both fixed at construction.
 */
package app.background;

public final class IndexedValue extends ExportResult {
    public final Object value;
    public final int index;

    public IndexedValue(Object value, int index) {
        this.value = value;
        this.index = index;
    }
}
