// Stand-in for a document converter's image-element converter (gw.b_2, an obfuscated library
// type), which is not rebuilt here.
package gw;

import java.io.IOException;
import java.util.Map;

/** Turns an image into the attributes of its HTML img element. */
public interface b_2 {
    Map<String, String> convert(a_2 image) throws IOException;
}
