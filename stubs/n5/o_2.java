// Stand-in for an obfuscated billing SDK listener (n5.o_2), which is not rebuilt here.
package n5;

import java.util.List;

/** Told of a billing query's outcome and the items it found. */
public interface o_2 {
    void b(g_2 result, List<?> list);
}
