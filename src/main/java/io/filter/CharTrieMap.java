/*
 * Maps String keys to values, and can look a key up straight from a character source. Each entry
 * sits in a HashMap under a StringKey wrapper, and its value is an EntryValue holding both the key
 * string and the value. insert tracks the longest key in maxKeyLength. readKey reads up to that
 * many characters into a reusable buffer and looks them up through a CharSlice. clear resets the
 * length, the buffer and the cached entry-set view together, so the next readKey sizes its buffer
 * afresh.
 */
package io.filter;

import androidx.datastore.preferences.protobuf.CharTrieEntrySet;
import collection.EntryValue;
import keys.CharSlice;
import keys.StringKey;
import textsource.CharSource;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Set;

public final class CharTrieMap extends AbstractMap {
    public final HashMap map = new HashMap();
    public CharTrieEntrySet entrySetView;
    public int maxKeyLength;
    /**
     * Lazily sized scratch array for readKey; insert keeps its length equal to maxKeyLength once
     * it exists.
     */
    public char[] buffer;

    /**
     * Reads as many characters as the longest key. One source read may return fewer than asked, so
     * it loops until the buffer is full or the source ends. Example: maxKeyLength 4 and a source
     * holding "ab" gives n = 2, a slice of two characters. A source already at its end gives n =
     * -1.
     */
    public final EntryValue readKey(final CharSource source) throws IOException {
        // Allocated on first use with the current longest key length; clear and insert may change
        // that length later.
        if (this.buffer == null) {
            this.buffer = new char[this.maxKeyLength];
        }

        int n;
        if (this.buffer.length == 0) {
            n = 0;
        } else {
            int read;
            for(n = 0; n < buffer.length; n += read) {
                read = source.read(this.buffer, n, this.buffer.length - n);
                if (read == -1) {
                    break;
                }
            }

            if (n == 0) {
                n = -1;
            }
        }

        CharSlice lengthObj = new CharSlice(this.buffer, 0, n);
        return (EntryValue)this.map.get(lengthObj);
    }

    /**
     * Arguments come value first, then key. The previous value is returned unwrapped from its
     * EntryValue, or null if the key is new.
     */
    public final Object insert(final Object value, final String s) {
        int length = s.length();
        if (length > this.maxKeyLength) {
            this.maxKeyLength = length;
            // An existing buffer is replaced at the new size. Without a buffer, readKey will
            // allocate it at the new maxKeyLength.
            if (this.buffer != null) {
                this.buffer = new char[length];
            }
        }

        EntryValue previous = (EntryValue)this.map.put(new StringKey(s), new EntryValue(s, value));
        return previous == null ? null : previous.value;
    }

    @Override
    public final void clear() {
        this.map.clear();
        // The cached view and buffer are dropped so that nothing sized for the old contents
        // survives.
        this.entrySetView = null;
        this.maxKeyLength = 0;
        this.buffer = null;
    }

    @Override
    public final boolean containsKey(Object key) {
        if (key instanceof String) {
            String s = (String)key;
            return this.map.containsKey(new StringKey(s));
        } else {
            // A key that is not a String throws instead of answering false.
            throw new ClassCastException();
        }
    }

    @Override
    public final Set entrySet() {
        // The view is built once and reused until clear discards it.
        if (this.entrySetView == null) {
            this.entrySetView = new CharTrieEntrySet(this, 1);
        }

        return this.entrySetView;
    }

    @Override
    public final Object get(Object key) {
        if (key instanceof String) {
            String lengthObj = (String)key;
            EntryValue entry = (EntryValue)this.map.get(new StringKey(lengthObj));
            return entry == null ? null : entry.value;
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public final Object put(Object key, Object value) {
        // The cast throws ClassCastException for a non-String key, matching get and remove.
        return this.insert(value, (String)key);
    }

    @Override
    public final Object remove(Object key) {
        if (key instanceof String) {
            String lengthObj = (String)key;
            EntryValue value = (EntryValue)this.map.remove(new StringKey(lengthObj));
            return value == null ? null : value.value;
        } else {
            throw new ClassCastException();
        }
    }
}
