package wn;

/** Sizing of hash-based collections. */
public final class MapUtils {
    private MapUtils() {
    }

    /**
     * Initial capacity for a hash map or set that is to hold {@code expectedSize} entries without
     * growing, at the default load factor 0.75: 3 or fewer get size + 1, larger sizes get
     * size / 0.75 + 1 (12 gives 17).
     */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
