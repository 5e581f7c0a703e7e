/*
 * Drops every character the predicate rejects and passes the rest through, ending when the wrapped
 * reader ends. The predicate is taken from ReaderSource.helper when the reader is built.
 */
package io.filter;

import textsource.ReaderSource;
import vision.text.OptionalModuleHelper;

import java.io.IOException;
import java.io.Reader;

public final class PredicateReader extends DelegatingReader {
    public final OptionalModuleHelper predicate;

    public PredicateReader(ExactReader reader) {
        super(reader);
        predicate = ReaderSource.helper;
    }

    @Override
    public final int read() throws IOException {
        int value;
        // Keeps reading past rejected characters until one passes or the source ends.
        do {
            value = ((Reader)super.source).read();
            if (value == -1) {
                return -1;
            }
        } while (!this.predicate.test((char)value));
        return value;
    }
}
