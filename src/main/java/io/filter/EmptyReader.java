/*
 * A reader that is always at its end; INSTANCE can be shared because it has no state.
 */
package io.filter;

import java.io.Reader;
import java.nio.CharBuffer;

public final class EmptyReader extends Reader {
    public static final EmptyReader INSTANCE = new EmptyReader();

    @Override
    public final void close() {
    }

    @Override
    public final int read() {
        return -1;
    }

    @Override
    public final boolean ready() {
        // Reports ready because read returns at once and never blocks.
        return true;
    }

    @Override
    public final long skip(long n) {
        return 0L;
    }

    @Override
    public final int read(char[] cbuf) {
        return -1;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) {
        return -1;
    }

    @Override
    public final int read(CharBuffer target) {
        return -1;
    }
}
