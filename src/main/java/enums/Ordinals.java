package enums;

/**
 * Helpers for enums held as plain ints ("unboxed"): constant number k of an enum is stored as
 * k + 1, so that 0 can stand for null. Switch tables and hash codes use the zero-based ordinal.
 */
public final class Ordinals {
    private Ordinals() {
    }

    /**
     * Zero-based ordinal of an int-held enum constant: 1 gives 0, 4 gives 3.
     *
     * @throws NullPointerException for 0, the int form of null, as Enum.ordinal() on null does.
     */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("ordinal() of a null enum value");
        }
        return value - 1;
    }

    /** The int forms of all constants of an enum with {@code count} constants: 1 .. count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /**
     * Fails for 0, the int form of null, where a parameter must hold a constant; the message
     * names the parameter, e.g. {@code checkValid(kind, "kind")}.
     */
    public static void checkValid(int value, String name) {
        if (value == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Whether an int-held constant is the given constant (the equals of the boxed enum). */
    public static boolean contains(int value, int constant) {
        return value == constant;
    }
}
