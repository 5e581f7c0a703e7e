package androidx.appcompat.widget;

/** Small string helpers outlined from their callers. */
public final class a_2 {
    private a_2() {
    }

    /** The three parts joined: concat("a", " ", "b") is "a b" (FileSpec's date and time). */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends {@code value} and then {@code end} to the builder and returns its text; FileSpec's
     * toString closes its field list with it.
     */
    public static String appendLast(StringBuilder builder, String value, char end) {
        builder.append(value);
        builder.append(end);
        return builder.toString();
    }
}
