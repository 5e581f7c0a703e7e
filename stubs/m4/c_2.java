// Stand-in for a document converter's image (m4.c_2, an obfuscated library type), which is not
// rebuilt here.
package m4;

/** An image of the document: {@link #b} the part holding its bytes, {@link #c} its content type. */
public class c_2 implements gw.a_2 {
    public final Object b;
    public final Object c;

    public c_2(Object b, Object c) {
        this.b = b;
        this.c = c;
    }
}
