package checks;

/** Checks on the elements of argument arrays. */
public final class ElementChecks {

    private ElementChecks() {
    }

    /**
     * Throws a NullPointerException naming the first null element of {@code items}; {@code count}
     * is how many leading elements must be set (all of them when it is larger than the array).
     */
    public static void checkNotNullElements(int count, Object[] items) {
        int n = Math.min(count, items.length);
        for (int i = 0; i < n; i++) {
            if (items[i] == null) {
                throw new NullPointerException("element " + i + " is null");
            }
        }
    }
}
