// Stand-in for Firebase platform-info's GlobalLibraryVersionRegistrar (obfuscated as hg.c_2),
// which is not rebuilt here.
package hg;

import java.util.HashSet;
import java.util.Set;

/** The process-wide list of library versions registered outside the component system. */
public class c_2 {
    /** The one instance, created on first use under the class lock. */
    public static volatile c_2 c;

    public final int kind;
    public final Set<a_2> versions = new HashSet<>();

    public c_2(int kind) {
        this.kind = kind;
    }
}
