package io.filter;

import event.EventType;

import java.io.Reader;

/**
 * Mode 0 reader: every subclass wraps the Reader passed to its constructor.
 */
public abstract class WrappingReader extends TextEventReader {
    public WrappingReader(final Reader inner) {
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
