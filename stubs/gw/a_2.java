// Stand-in for a document converter's image (gw.a_2, an obfuscated library type), which is not
// rebuilt here.
package gw;

/** An image met while converting a document. */
public interface a_2 {
}
