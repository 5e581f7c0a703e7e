package stream;

import java.io.IOException;

/** A stream read in chunks: fills target with up to len bytes and returns how many it wrote. */
public interface ByteSource {

    int read(int len, byte[] target) throws IOException;
}
