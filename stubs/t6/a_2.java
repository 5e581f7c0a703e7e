// Stand-in for an obfuscated SDK-internal callback type (t6.a_2), which is not rebuilt here; the
// project only hands objects of it to SDK code that is not part of this build, so no member is called.
package t6;

/** Marker of an SDK callback. */
public interface a_2 {
}
