package app.mapping;

import enums.Ordinals;

/** Switch lookup table sized by {@link Ordinals#values}. */
public abstract class OrdinalMap {
    /**
     * One slot per constant; slots never assigned stay 0.
     */
    public static final int[] ordinalMap = new int[Ordinals.values(2).length];

    static {
        try {
            ordinalMap[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
    }
}
