/*
 * Returns characters while the predicate accepts them. The first rejected character is consumed
 * and dropped, and the reader then reports end until reset.
 */
package io.filter;

import java.io.IOException;
import java.io.Reader;

public final class PredicateStopReader extends DelegatingReader {
    public final CharPredicate predicate;
    public boolean stopped;

    @Override
    public final int read() throws IOException {
        if (this.stopped) {
            return -1;
        } else {
            int c = ((Reader)super.source).read();
            if (c != -1 && this.predicate.test((char)c)) {
                return c;
            } else {
                // The rejected character is lost. Later reads return -1 without touching the
                // wrapped reader.
                this.stopped = true;
                return -1;
            }
        }
    }

    @Override
    public final void reset() {
        // Re-arms only this reader. The character that stopped it is not given back, and the
        // wrapped reader is not reset.
        this.stopped = false;
    }

    public PredicateStopReader(final ExactReader inner, final CharPredicate predicate) {
        super(inner);
        this.predicate = predicate;
    }
}
