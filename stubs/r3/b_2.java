// Stand-in for an obfuscated SDK-internal callback type (r3.b_2), which is not rebuilt here; the
// project only hands objects of it to SDK code that is not part of this build, so no member is called.
package r3;

/** Marker of an SDK callback. */
public interface b_2 {
}
