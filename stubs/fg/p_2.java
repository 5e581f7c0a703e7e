// Stand-in for an obfuscated Firebase proto encoder (fg.p_2), which is not rebuilt here.
package fg;

import java.io.IOException;
import java.io.OutputStream;

/** Writes event messages to a stream; {@link #a} is the shared encoder. */
public class p_2 {
    public static final p_2 a = new p_2();

    /** Writes the message's text form as UTF-8; the messages carry no fields in this build. */
    public void z(Object message, OutputStream out) throws IOException {
        out.write(String.valueOf(message).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
