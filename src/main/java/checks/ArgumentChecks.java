package checks;

/** Argument checks that fail fast with IllegalArgumentException. */
public final class ArgumentChecks {

    private ArgumentChecks() {
    }

    /** Returns {@code value}, or throws when it is negative. */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }
}
