// Stand-in for an obfuscated SDK-internal failure callback (package vf), which is not rebuilt here.
package vf;

/** Told of a failure of a background SDK operation. */
public interface a_2 {
    void a(Exception e);
}
