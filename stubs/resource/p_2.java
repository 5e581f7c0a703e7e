// Stand-in for an obfuscated SDK-internal type (resource.p_2), which is not rebuilt here: a value
// built from seven dependencies, kept in the order given.
package resource;

public class p_2 {
    public final b6.e_2 a;
    public final b6.e_2 b;
    public final b6.e_2 c;
    public final b6.e_2 d;
    public final m_2 e;
    public final m_2 f;
    public final k6.a_2 g;

    public p_2(b6.e_2 a, b6.e_2 b, b6.e_2 c, b6.e_2 d, m_2 e, m_2 f, k6.a_2 g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
