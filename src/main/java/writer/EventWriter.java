package writer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;

import event.EventType;

/**
 * A writer of the streaming XML model: {@link #writeEvent} starts an event, and the characters
 * written after it are that event's value (a name, an attribute value, text).
 */
public abstract class EventWriter extends Writer {

    /** Starts {@code event}; the characters written next belong to it. */
    public abstract void writeEvent(EventType event);

    /** The event being written, or null before the first one. */
    public abstract EventType getEvent();

    @Override
    public abstract void write(int c);

    /** Writes {@code s}; unlike Writer's, this throws no checked exception. */
    @Override
    public void write(String s) {
        try {
            write(s, 0, s.length());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes one char and returns this writer, for chaining. */
    public EventWriter appendChar(char c) throws IOException {
        write(c);
        return this;
    }

    /** Writes {@code chars} and returns this writer. */
    public EventWriter appendSequence(CharSequence chars) throws IOException {
        append(chars);
        return this;
    }

    /** Writes chars {@code start} to {@code end} of {@code chars} and returns this writer. */
    public EventWriter appendRange(CharSequence chars, int start, int end) throws IOException {
        append(chars, start, end);
        return this;
    }

    /** Copies everything {@code source} still holds into this writer; returns how many chars. */
    public int transfer(Reader source) throws IOException {
        char[] buffer = new char[1024];
        int total = 0;
        int n;
        while ((n = source.read(buffer)) != -1) {
            write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
