/*
 * Identifies a task by time, width, height and kind, and two keys are equal when all four match.
 * kind is checked through Ordinals.checkValid before it is stored.
 */
package app.task;

import enums.Ordinals;

public final class TaskKey {
    public final long timeMs;
    public final int width;
    public final int height;
    public final int kind;

    public TaskKey(long time, int oid, int boX, int kind) {
        this.timeMs = time;
        this.width = oid;
        this.height = boX;
        Ordinals.checkValid(kind, "kind");
        this.kind = kind;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TaskKey) {
                TaskKey other = (TaskKey)o;
                if (timeMs == other.timeMs && width == other.width && height == other.height && kind == other.kind) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long j = timeMs;
        // For example, timeMs 0, width 1 and height 2 give ((0 * 31 + 1) * 31 + 2) * 31 = 1023,
        // plus the ordinal of kind.
        int hash = (((((int) (j ^ (j >>> 32))) * 31) + width) * 31 + height) * 31;
        return Ordinals.ordinal(kind) + hash;
    }
}
