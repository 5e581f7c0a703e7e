package io.filter;

import java.io.Reader;

/**
 * Mode 0 reader: every subclass wraps the Reader passed to its constructor.
 */
public abstract class WrappingReader extends TextEventReader {
    public WrappingReader(final Reader inner) {
        super(inner);
    }
}
