// Stand-in for Crashlytics' report model (obfuscated as gf.o2_2), which is not rebuilt here.
package gf;

/** A crash report; it holds no data in this build. */
public class o2_2 {
}
