package annotation;

/**
 * Outcome of erasing annotations: how many were deleted. The eraser reports the count to the
 * user, and history records an undo step only when something went.
 */
public final class DeleteResult {
    public final int count;
    public final boolean removedAny;

    public DeleteResult(int count) {
        this.count = Math.max(0, count);
        this.removedAny = this.count > 0;
    }
}
