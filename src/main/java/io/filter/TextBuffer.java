package io.filter;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * The text collector a mode-1 TextEventReader owns: the characters of one event are appended
 * into a chain of chunks, taken out as a String, and the chunks are then rewound (not freed) so
 * the next event's text reuses them.
 */
public final class TextBuffer implements Closeable {
    /** One link of the chain; each new link is twice as long as the one before. */
    public static final class Chunk {
        public final char[] chars;
        public Chunk next;

        public Chunk(int size) {
            this.chars = new char[size];
        }
    }

    /** The first chunk; the chain is never shortened. */
    public final Chunk head = new Chunk(64);
    /** The chunk written now. */
    public Chunk current = head;
    /** current's characters. */
    public char[] currentChars = head.chars;
    /** The next free position in currentChars. */
    public int offset;
    /** How many characters the buffer holds in all chunks. */
    public int count;

    /** Appends everything reader gives until it reports the end (-1). */
    public void appendFrom(Reader reader) throws IOException {
        while (true) {
            if (offset == currentChars.length) {
                if (current.next == null) {
                    current.next = new Chunk(currentChars.length * 2);
                }
                current = current.next;
                currentChars = current.chars;
                offset = 0;
            }
            int read = reader.read(currentChars, offset, currentChars.length - offset);
            if (read == -1) {
                return;
            }
            offset += read;
            count += read;
        }
    }

    /** The characters held, in order, across the chunks. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(count);
        int left = count;
        for (Chunk chunk = head; chunk != null && left > 0; chunk = chunk.next) {
            int n = Math.min(left, chunk.chars.length);
            out.append(chunk.chars, 0, n);
            left -= n;
        }
        return out.toString();
    }

    /** Nothing to release: the buffer holds only memory. */
    @Override
    public void close() {
    }
}
