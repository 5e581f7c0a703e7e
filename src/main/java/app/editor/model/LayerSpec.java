/*
 * Immutable layer settings in which a zero repeat count becomes 1 and a null label becomes an
 * empty string; negative repeats are kept as given.
 */
package app.editor.model;

public final class LayerSpec {
    public final int zIndex;
    public final int groupId;
    public final int repeatCount;
    public final String label;
    public final boolean locked;
    public final boolean visible;

    public LayerSpec(int zIndex, int groupId, int repeat, String label, boolean locked, boolean visible) {
        this.zIndex = zIndex;
        this.groupId = groupId;
        this.repeatCount = repeat == 0 ? 1 : repeat;
        this.label = label == null ? "" : label;
        this.locked = locked;
        this.visible = visible;
    }
}
