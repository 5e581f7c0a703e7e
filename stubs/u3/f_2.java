// Stand-in for an obfuscated SDK-internal type (u3.f_2), which is not rebuilt here: a markup
// reader whose source can take back the last character read.
package u3;

import java.io.PushbackReader;

public class f_2 {
    /** The source being read. */
    public final PushbackReader d;

    public f_2(PushbackReader d) {
        this.d = d;
    }
}
