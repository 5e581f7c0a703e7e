/*
 * Returns characters from the wrapped reader until a delimiter string appears, then reports end of
 * text; the delimiter itself is never returned. Characters that match the start of the delimiter
 * are held in a queue sized to the delimiter. If the next character breaks the match, the held
 * characters and the breaking one are handed back in order. reset empties the queue and re-arms
 * the reader.
 */
package io.filter;

import collection.CharQueue;

import java.io.IOException;
import java.io.Reader;

public final class DelimiterReader extends DelegatingReader {
    /**
     * Set once the whole delimiter has been read, or at construction for an empty delimiter.
     */
    public boolean done;
    public CharQueue queue;
    public String delimiter;

    @Override
    public final int read() throws IOException {
        if (this.done) {
            return -1;
        } else {
            CharQueue queue = this.queue;
            Character value;
            if (!queue.isEmpty()) {
                // hand back characters buffered while matching the delimiter
                char[] elementData = queue.elements;
                Character head;
                if (queue.count <= 0) {
                    head = null;
                } else {
                    char first = elementData[queue.head];
                    head = first;
                }

                value = head;
                if (head != null) {
                    // Advances the head one slot and shrinks the count, so the queue empties
                    // before the wrapped reader is read again.
                    queue.head = queue.physicalIndex(1);
                    --queue.count;
                }

                return (char)value;
            } else {
                int c;
                do {
                    c = ((Reader)super.source).read();
                    // The source ended part-way through a match. The characters held in the queue
                    // are not returned, and the reader is marked done below.
                    if (c == -1) {
                        break;
                    }

                    // Compares the new character with the delimiter character at position count,
                    // the one that would extend the current partial match.
                    if (c != this.delimiter.charAt(queue.count)) {
                        // No partial match is pending, so the character goes straight to the
                        // caller.
                        if (queue.count == 0) {
                            return c;
                        }

                        // The breaking character is queued after the held prefix. Example: with
                        // delimiter "--" and input "-a", the queue holds '-' then 'a', and the
                        // recursive read below returns '-' first.
                        queue.elements[queue.physicalIndex(queue.count)] = (char)c;
                        ++queue.count;
                        return this.read();
                    }

                    char[] elementData = queue.elements;
                    char element = (char)c;
                    if (elementData.length <= queue.count) {
                        // The queue holds exactly delimiter.length() characters, and the loop
                        // stops at that count, so this guards a broken invariant.
                        throw new IllegalStateException("queue is out of space");
                    }

                    elementData[queue.physicalIndex(queue.count)] = element;
                    ++queue.count;
                } while(queue.count < this.delimiter.length());

                // The whole delimiter matched. Its characters stay queued until reset clears them,
                // since done is checked before the queue.
                this.done = true;
                return -1;
            }
        }
    }

    @Override
    public final void reset() {
        // With an empty delimiter there is no queue, so the reader stays at its end.
        this.done = this.queue == null;
        if (this.queue != null) {
            this.queue.clear();
        }
    }

    public DelimiterReader(final ExactReader inner, final String delimiter) {
        super(inner);
        // An empty delimiter means the reader is at its end from the start.
        if (delimiter.length() > 0) {
            this.delimiter = delimiter;
            this.queue = new CharQueue(delimiter.length());
        } else {
            this.done = true;
        }

    }
}
