/*
 * Caps how many bytes can be read from the wrapped stream at the public remaining budget. Reads
 * after the budget is spent report end of stream. remaining starts at 0, so a caller must set it
 * after construction or the stream reads as empty.
 */
package io.filter;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends DelegatingInputStream {
    public long remaining;

    @Override
    public final int available() throws IOException {
        // Never reports more than the budget allows, even if the wrapped stream has more ready.
        return (int)Math.min(this.remaining, (long)this.stream.available());
    }

    @Override
    public final int read() throws IOException {
        if (this.remaining <= 0L) {
            return -1;
        } else {
            // The budget drops before the wrapped read, so it drops even when that read returns
            // -1.
            --this.remaining;
            return this.stream.read();
        }
    }

    @Override
    public final int read(byte[] b) throws IOException {
        // Routed through the three-argument read so the budget applies.
        return this.read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (this.remaining <= 0L) {
            return -1;
        } else {
            // Example: remaining 3 and len 10 asks the wrapped stream for 3 bytes; the cast is
            // safe because the result is at most len.
            int maxLen = (int)Math.min(this.remaining, (long)len);
            int read = this.stream.read(b, off, maxLen);
            // Only a positive count reduces the budget; -1 or 0 leaves it unchanged.
            if (read > 0) this.remaining -= (long)read;
            return read;
        }
    }

    public LimitedInputStream(final InputStream delegate) {
        super(delegate);
    }
}
