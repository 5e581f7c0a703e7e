// Stand-in for an obfuscated SDK-internal type (kf.c_2), which is not rebuilt here: the seven
// dependencies a provider (x2.b_2) builds resource.p_2 from, in order.
package kf;

public class c_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
