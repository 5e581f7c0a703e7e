package textsource;

import java.io.IOException;

/**
 * Something characters are read from in runs, as {@link java.io.Reader#read(char[], int, int)}
 * does. CharTrieMap reads a key from one (the document reader of the style parser) without caring
 * what stands behind it.
 */
public interface CharSource {
    /**
     * Reads up to len characters into buf from off on; returns how many were read, or -1 at the
     * end. May read fewer than asked, so callers loop.
     */
    int read(char[] buf, int off, int len) throws IOException;
}
