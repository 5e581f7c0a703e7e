/*
 * Base reader with two modes. In mode 0, built over a Reader, each call is forwarded to it. In
 * mode 1, from the no-arg constructor, the source is a TextBuffer, and bulk reads and skips are
 * built from the subclass's single-character read(). Subclasses report markup events through
 * peekEvent and nextEvent. readNextText and readText use those events to gather the text of the
 * next event into the buffer and return it as a String. readText casts the source to TextBuffer,
 * so it needs a mode-1 reader.
 */
package io.filter;

import app.navigation.MainNavigationListener;
import event.EventType;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

public abstract class TextEventReader extends Reader {
    /**
     * 0 means forwarding to a wrapped Reader; any other value means reading through this reader's
     * own read().
     */
    public final int mode;
    /**
     * The wrapped Reader in mode 0, or the TextBuffer in mode 1.
     */
    public final Closeable source;

    @Override
    public void close() throws IOException {
        ((Reader)this.source).close();
    }

    /**
     * A null peeked event counts as not leading to text, so the result is null. Otherwise the
     * event is consumed and readText collects the text that follows it.
     */
    public String readNextText() throws IOException {
        EventType event = this.peekEvent();
        boolean leadsToText;
        if (event == null) {
            EventType fallback = EventType.END_DOCUMENT;
            leadsToText = false;
        } else {
            leadsToText = event.leadsToText;
        }
        if (!leadsToText) {
            return null;
        }
        // Moves past the current event so readText peeks the one after it.
        this.nextEvent();
        return this.readText();
    }

    /**
     * Returns null unless the peeked event is text. Otherwise it appends characters from this
     * reader into the buffer, takes them as a String, and rewinds the buffer.
     */
    public String readText() throws IOException {
        TextBuffer buffer = (TextBuffer)this.source;
        EventType event = this.peekEvent();
        boolean isText;
        if (event == null) {
            EventType fallback = EventType.END_DOCUMENT;
            isText = false;
        } else {
            isText = event.isText;
        }
        if (!isText) {
            return null;
        } else {
            buffer.appendFrom(this);
            String text = buffer.toString();
            // rewind the buffer to its first chunk for reuse
            buffer.currentChars = (char[])(buffer.current = buffer.head).chars;
            buffer.offset = 0;
            buffer.count = 0;
            return text;
        }
    }

    @Override
    public final void mark(final int readAheadLimit) throws IOException {
        // Only mode 0 can mark, by delegating; the other mode throws.
        switch(this.mode) {
            case 0:
                ((Reader)this.source).mark(readAheadLimit);
                break;
            default:
                throw new IOException("mark/reset not supported");
        }

    }

    @Override
    public final boolean markSupported() {
        switch(this.mode) {
            case 0:
                return ((Reader)this.source).markSupported();
            default:
                return false;
        }
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        switch(this.mode) {
            case 0:
                return ((Reader)this.source).read(cbuf, off, len);
            default:
                // A zero-length request returns 0 rather than -1, as Reader requires.
                if (len == 0) {
                    return 0;
                }
                int i;
                for(i = 0; i < len; ++i) {
                    int value = this.read();
                    if (value == -1) {
                        break;
                    }

                    cbuf[off + i] = (char)value;
                }

                // -1 only when the end came before any character; otherwise the count copied so
                // far.
                return i == 0 ? -1 : i;
        }
    }

    @Override
    public boolean ready() throws IOException {
        switch(this.mode) {
            case 0:
                return ((Reader)this.source).ready();
            default:
                // Mode 1 never promises a read won't block.
                return false;
        }
    }

    @Override
    public void reset() throws IOException {
        switch(this.mode) {
            case 0:
                ((Reader)this.source).reset();
                break;
            default:
                throw new IOException("mark/reset not supported");
        }

    }

    public abstract EventType peekEvent();

    public abstract EventType nextEvent() throws IOException;

    @Override
    public long skip(long n) throws IOException {
        switch(this.mode) {
            case 0:
                return ((Reader)this.source).skip(n);
            default:
                long i;
                // Skips by reading one character at a time, so it returns fewer than n if the text
                // ends first.
                for(i = 0L; i < n && this.read() != -1; ++i) {
                }

                return i;
        }
    }

    @Override
    public int read(CharBuffer target) throws IOException {
        switch(this.mode) {
            case 0:
                return ((Reader)this.source).read(target);
            default:
                return MainNavigationListener.readToBuffer(this, target);
        }
    }

    public TextEventReader() {
        // Mode 1, with a fresh TextBuffer as the source.
        this.mode = 1;
        this.source = new TextBuffer();
    }

    @Override
    public int read(char[] cbuf) throws IOException {
        switch(this.mode) {
            case 1:
                // Same loop as the three-argument read over the whole array; an empty array
                // returns 0.
                if (cbuf.length == 0) {
                    return 0;
                } else {
                    int i;
                    for(i = 0; i < cbuf.length; ++i) {
                        int value = this.read();
                        if (value == -1) {
                            break;
                        }

                        cbuf[i] = (char)value;
                    }

                    return i == 0 ? -1 : i;
                }
            default:
                // Reader's default hands off to read(cbuf, 0, cbuf.length), which forwards in mode
                // 0.
                return super.read(cbuf);
        }
    }

    public TextEventReader(final Reader inner) {
        // Mode 0, forwarding to the given reader.
        this.mode = 0;
        this.source = inner;
    }
}
