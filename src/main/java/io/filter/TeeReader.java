/*
 * Copies every character it reads into a second writer, flushing after each read, so the copy
 * matches what the caller has read. Skips are handed to the wrapped reader and are not copied.
 */
package io.filter;

import writer.EventBufferWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class TeeReader extends WrappingReader {
    public final Writer copy;

    @Override
    public final int read() throws IOException {
        int value = ((Reader)super.source).read();
        if (value != -1) {
            // write(int) writes the low 16 bits as one character.
            this.copy.write(value);
            this.copy.flush();
        }

        return value;
    }

    @Override
    public final int read(char[] cbuf) throws IOException {
        int value = ((Reader)super.source).read(cbuf);
        if (value != -1) {
            // Only the characters actually read are copied, from index 0 up to value.
            this.copy.write(cbuf, 0, value);
            this.copy.flush();
        }

        return value;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        int value = ((Reader)super.source).read(cbuf, off, len);
        if (value != -1) {
            // The copy starts at off, where this read placed its characters.
            this.copy.write(cbuf, off, value);
            this.copy.flush();
        }

        return value;
    }

    public TeeReader(final Reader inner, final EventBufferWriter copy) {
        super(inner);
        this.copy = copy;
    }
}
