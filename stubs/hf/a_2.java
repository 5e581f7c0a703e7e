// Stand-in for Crashlytics' report JSON transform (obfuscated as hf.a_2), which is not rebuilt here.
package hf;

/** Writes crash reports as JSON; {@link #a} is the shared instance. */
public class a_2 {
    public static final a_2 a = new a_2();

    /** The report as JSON; reports carry no fields in this build, so the object is empty. */
    public String f(gf.o2_2 report) {
        return "{}";
    }
}
