package ads;

import java.io.IOException;

/**
 * A byte source read in whole blocks (app.support.MultiTaskHelper's read-only file, type 29).
 */
public interface BlockSource {
    /**
     * Reads exactly {@code n} bytes into the start of {@code buffer} and returns {@code n}; fails
     * with an IOException (EOFException when fewer bytes remain) rather than returning less.
     */
    int readFully(int n, byte[] buffer) throws IOException;
}
