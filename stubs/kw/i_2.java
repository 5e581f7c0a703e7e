// Stand-in for a document converter's stored part (kw.i_2, an obfuscated library type), which is
// not rebuilt here.
package kw;

import java.io.IOException;
import java.io.InputStream;

/** A part of the document package; {@link #c} opens its bytes. */
public class i_2 {
    /** Opens the part's content. */
    public interface Opener {
        InputStream a() throws IOException;
    }

    public final Opener c;

    public i_2(Opener c) {
        this.c = c;
    }
}
