// Stand-in for Firebase components' Qualified (obfuscated as xe.s_2), which is not rebuilt here.
package xe;

/** A component type, optionally qualified by an annotation; here always unqualified. */
public final class s_2 {
    public final Class<?> type;

    private s_2(Class<?> type) {
        this.type = type;
    }

    /** The unqualified key of a type. */
    public static s_2 a(Class<?> type) {
        return new s_2(type);
    }
}
