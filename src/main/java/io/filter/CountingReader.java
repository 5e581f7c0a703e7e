/*
 * Passes every read and skip straight to the wrapped reader and adds the number of characters
 * actually delivered to the public count.
 */
package io.filter;

import java.io.IOException;
import java.io.Reader;

public final class CountingReader extends WrappingReader {
    public long count;

    @Override
    public final int read() throws IOException {
        int value = ((Reader)super.source).read();
        // The end marker -1 is not counted.
        if (value != -1) {
            this.count++;
        }
        return value;
    }

    @Override
    public final long skip(long n) throws IOException {
        long value = ((Reader)super.source).skip(n);
        // Adds the number the wrapped reader really skipped, which may be less than n.
        this.count += value;
        return value;
    }

    @Override
    public final int read(char[] cbuf) throws IOException {
        int value = ((Reader)super.source).read(cbuf);
        if (value != -1) {
            this.count += (long)value;
        }
        return value;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        int value = ((Reader)super.source).read(cbuf, off, len);
        if (value != -1) {
            this.count += (long)value;
        }
        return value;
    }

    public CountingReader(Reader inner) {
        super(inner);
    }
}
