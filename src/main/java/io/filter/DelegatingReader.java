/*
 * Base for filtering readers whose subclasses supply only the single-character read(). Skip and
 * the array read are rebuilt on top of that read(), so a filter applies to characters taken
 * through any of these paths.
 */
package io.filter;

import app.navigation.MainNavigationListener;

import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

public abstract class DelegatingReader extends WrappingReader {
    @Override
    public final int read(final char[] cbuf) throws IOException {
        return MainNavigationListener.readToArray(this, cbuf, 0);
    }

    /**
     * Counts successful read() calls until n characters have gone or the filtered text ends; the
     * result is 0 if it is already at its end.
     */
    @Override
    public final long skip(long n) throws IOException {
        long i;
        for (i = 0L; i < n && this.read() != -1; i++) {
        }

        return i;
    }

    @Override
    public final int read(final CharBuffer buffer) throws IOException {
        return MainNavigationListener.readToBuffer(this, buffer);
    }

    /**
     * Stops at the first end marker and returns -1 only if nothing was copied. Example: with 3
     * characters left and len 5, it returns 3, and the next call returns -1.
     */
    @Override
    public final int read(final char[] cbuf, final int off, final int len) throws IOException {
        int i;
        for (i = 0; i < len; i++) {
            final int c = this.read();
            if (c == -1) {
                return i == 0 ? -1 : i;
            }
            cbuf[off + i] = (char) c;
        }

        return i;
    }

    public DelegatingReader(final Reader inner) {
        super(inner);
    }
}
