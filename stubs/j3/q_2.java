// Stand-in for an obfuscated SDK-internal list entry (j3.q_2), which is not rebuilt here.
package j3;

/** An entry whose value {@link #a} gives. */
public class q_2 {
    public final Object value;

    public q_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return value;
    }
}
