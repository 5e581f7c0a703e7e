/*
 * Base InputStream that forwards every call to the wrapped stream. Subclasses override available,
 * read and skip to change what the caller sees. close, mark, reset and markSupported are final, so
 * those calls always reach the wrapped stream unchanged.
 */
package io.filter;

import java.io.IOException;
import java.io.InputStream;

public abstract class DelegatingInputStream extends InputStream {
    public final InputStream stream;

    public DelegatingInputStream(final InputStream delegate) {
        this.stream = delegate;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public final void close() throws IOException {
        this.stream.close();
    }

    @Override
    public final synchronized void mark(final int readlimit) {
        this.stream.mark(readlimit);
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return this.stream.skip(n);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return this.stream.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.stream.read(b, off, len);
    }
}
