/*
 * Returns characters until a given stop character or the end of the wrapped reader. The stop
 * character is consumed and not returned, and the reader then reports end until reset.
 */
package io.filter;

import java.io.IOException;
import java.io.Reader;

public final class StopCharReader extends DelegatingReader {
    public final char stopChar;
    public boolean stopped;

    @Override
    public final int read() throws IOException {
        if (this.stopped) {
            return -1;
        } else {
            int c = ((Reader)super.source).read();
            if (c != -1 && c != this.stopChar) {
                return c;
            } else {
                // Once stopped, reads return -1 without touching the wrapped reader.
                this.stopped = true;
                return -1;
            }
        }
    }

    @Override
    public final void reset() {
        // Clears only the flag; the consumed stop character stays consumed.
        this.stopped = false;
    }

    public StopCharReader(final Reader inner, final char stopChar) {
        super(inner);
        this.stopChar = stopChar;
    }
}
