/*
 * Writer wrapper that refuses use after close. Once closed, every write, append and flush throws
 * TransferException. close only flushes the target and leaves it open. Each other call is handed
 * unchanged to the target writer given at construction.
 */
package io.filter;

import app.io.TransferException;
import writer.EventWriter;

import java.io.IOException;
import java.io.Writer;

public final class GuardedWriter extends Writer {
    public boolean closed;
    public Writer target;

    public GuardedWriter(final EventWriter target) {
        this.target = target;
    }

    @Override
    public final void close() throws IOException {
        // Closing again is a no-op.
        if (this.closed) {
            return;
        }

        // The flag is set before flushing, so the writer counts as closed even if the flush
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
    public final void write(final int c) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(c);
    }

    @Override
    public final void write(final char[] cbuf) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(cbuf);
    }

    @Override
    public final void write(final char[] cbuf, final int off, final int len) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(cbuf, off, len);
    }

    /**
     * The target's own write(String) is called, not Writer's default, which would route through
     * this wrapper's char-array write.
     */
    @Override
    public final void write(final String str) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(str);
    }

    @Override
    public final void write(final String str, final int off, final int len) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        this.target.write(str, off, len);
    }

    @Override
    public final Writer append(final char c) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        // Returns the target, not this wrapper. A chained append therefore goes straight to the
        // target and skips the closed check.
        return this.target.append(c);
    }

    @Override
    public final Writer append(final CharSequence csq) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        return this.target.append(csq);
    }

    @Override
    public final Writer append(final CharSequence csq, final int start, final int end) throws IOException {
        if (this.closed) {
            throw new TransferException();
        }

        return this.target.append(csq, start, end);
    }
}
