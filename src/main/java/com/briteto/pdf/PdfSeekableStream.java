package com.briteto.pdf;

import java.io.Closeable;
import java.io.IOException;

/**
 * A document the PDF engine reads in place, by random access, instead of from a path: a file or a
 * content Uri. {@link PdfCore#openStream} hands it to the engine, which calls back into it for
 * every read.
 */
public interface PdfSeekableStream extends Closeable {

    /**
     * Reads up to {@code length} bytes into {@code buffer} at {@code offset}; returns the number
     * read, or -1 at the end of the document.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Moves the read position by {@code offset} from the start ({@code whence} 0), the current
     * position (1) or the end (2), as lseek does; returns the new position.
     */
    long seek(long offset, int whence) throws IOException;

    /** Releases the source; closing twice is harmless. */
    @Override
    void close();
}
