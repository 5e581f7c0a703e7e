// Stand-in for an obfuscated part of the IAB Open Measurement SDK (y.f_2), which is not served:
// the position of a device category in its declaration order.
package y;

public final class f_2 {
    private f_2() {
    }

    /** The 0-based position of [category] (t2.a_2.b is 1, so it is at 0). */
    public static int f(int category) {
        return category - 1;
    }
}
