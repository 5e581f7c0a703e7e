package util;

/** Enum helpers for switch tables keyed by ordinal. */
public final class EnumUtils {

    private EnumUtils() {
    }

    /** The constant's ordinal, or -1 for null, so a missing value picks no table entry. */
    public static int ordinal(Enum<?> value) {
        return value == null ? -1 : value.ordinal();
    }
}
