/*
 * Demands exact counts: each read either supplies every character asked for or throws
 * EOFException. It never signals the end with -1. It wraps a plain Reader, and its peekEvent and
 * nextEvent report no events.
 */
package io.filter;

import event.EventType;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

public final class ExactReader extends TextEventReader {
    @Override
    public final int read() throws IOException {
        int value = ((Reader)super.source).read();
        // The end of the source is an error here, not a normal -1 result.
        if (value == -1) {
            throw new EOFException();
        } else {
            return (char)value;
        }
    }

    @Override
    public final int read(char[] cbuf) throws IOException {
        Reader delegate = (Reader)super.source;
        // An empty array is satisfied trivially and returns 0, even at the end of the source.
        if (cbuf.length == 0) {
            return 0;
        } else {
            int n;
            int read;
            // Loops because one read of the wrapped reader may return fewer characters than asked.
            for(n = 0; n < cbuf.length; n += read) {
                read = delegate.read(cbuf, n, cbuf.length - n);
                if (read == -1) {
                    break;
                }
            }

            if (n == 0) {
                n = -1;
            }

            // Example: a 4-char array with only 3 characters left gives n = 3, which throws. With
            // nothing left, n is -1 and also throws.
            if (n < cbuf.length) {
                throw new EOFException();
            } else {
                return n;
            }
        }
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        Reader delegate = (Reader)super.source;
        int n = 0;
        // The guard tests the array length, not len. With an empty array n stays 0, so any len
        // above 0 throws below.
        if (cbuf.length != 0) {
            int read;
            for(; n < len; n += read) {
                read = delegate.read(cbuf, off + n, len - n);
                if (read == -1) {
                    break;
                }
            }

            // Nothing was read while some was wanted, so n becomes -1, which is below len and
            // throws.
            if (n == 0 && len != 0) {
                n = -1;
            }
        }

        if (n < len) {
            throw new EOFException();
        } else {
            return n;
        }
    }

    @Override
    public final int read(CharBuffer target) throws IOException {
        Reader delegate = (Reader)super.source;
        // Both counts are taken before reading, because each read of the target advances its
        // position and shrinks remaining.
        int required = target.remaining();
        int available = target.remaining();
        if (available == 0) {
            return 0;
        } else {
            int n;
            int read;
            for(n = 0; n < available; n += read) {
                read = delegate.read(target);
                if (read == -1) {
                    break;
                }
            }

            if (n == 0) {
                n = -1;
            }

            // Example: 5 chars remaining in the target, 3 delivered, then the end gives n = 3 < 5,
            // which throws.
            if (n < required) {
                throw new EOFException();
            } else {
                return n;
            }
        }
    }

    public ExactReader(Reader inner) {
        super(inner);
    }

    /**
     * A wrapped plain reader carries characters only, no markup events, so none is ever pending;
     * null is what readNextText takes as "nothing pending".
     */
    @Override
    public EventType peekEvent() {
        return null;
    }

    /** Nothing to move past: a wrapped plain reader has no events (see peekEvent). */
    @Override
    public EventType nextEvent() {
        return null;
    }
}
