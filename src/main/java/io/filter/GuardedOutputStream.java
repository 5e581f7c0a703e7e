/*
 * Refuses use after close. Once closed, every write and flush throws TransferException. close only
 * flushes the target and never closes it, so the target stays open for its owner. target has no
 * constructor and must be assigned before any call.
 */
package io.filter;

import app.io.TransferException;

import java.io.IOException;
import java.io.OutputStream;

public final class GuardedOutputStream extends OutputStream {
    public OutputStream target;
    public boolean closed;

    @Override
    public final void close() throws IOException {
        // Closing again is a no-op.
        if (this.closed) {
            return;
        }

        // The flag is set before flushing, so the stream counts as closed even if the flush
        // throws.
        this.closed = true;
        this.target.flush();
    }

    @Override
    public final void flush() throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.flush();
    }

    @Override
    public final void write(int b) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(b);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(b, off, len);
    }

}
