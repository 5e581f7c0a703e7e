// Stand-in for an obfuscated SDK-internal type (ua.d0_2), which is not rebuilt here: the owner of
// a keyed store whose raw value (x) is turned into the value handed out (y).
package ua;

public class d0_2 {
    /** The keyed store. */
    public final Store d;

    public d0_2(Store d) {
        this.d = d;
    }

    /** A keyed store: x reads the raw value, y converts a raw value for its key. */
    public interface Store {
        Object x(g_2 key);

        Object y(g_2 key, Object raw);
    }
}
