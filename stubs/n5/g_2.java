// Stand-in for an obfuscated billing SDK result (n5.g_2), which is not rebuilt here.
package n5;

/** The outcome of a billing call: its response code (0 is OK). */
public class g_2 {
    public final int responseCode;

    public g_2(int responseCode) {
        this.responseCode = responseCode;
    }
}
