/*
 * Shows a map entry that stores a key wrapper and an EntryValue as a plain String key and an
 * unwrapped value. equals and hashCode follow the Map.Entry contract on those unwrapped forms. A
 * WrappedEntry therefore compares equal to any other entry with the same key string and value.
 * setValue writes through to the underlying entry.
 */
package io.filter;

import collection.EntryValue;
import keys.CharKeyWrapper;

import java.util.Objects;

public final class WrappedEntry implements java.util.Map.Entry {
    public final java.util.Map.Entry entry;

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else {
            // Compares key and value null-safely. Example: a null key equals only another null
            // key.
            if (o != null && o instanceof java.util.Map.Entry) {
                java.util.Map.Entry other = (java.util.Map.Entry)o;
                Object key = this.getKey();
                Object otherKey = other.getKey();
                if (key == null) {
                    if (otherKey != null) {
                        return false;
                    }
                } else if (!key.equals(otherKey)) {
                    return false;
                }

                Object value = this.getValue();
                Object otherValue = other.getValue();
                if (value == null) {
                    if (otherValue != null) {
                        return false;
                    }
                } else if (!value.equals(otherValue)) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final Object getKey() {
        // The key is the wrapper's text, so an entry keyed by the characters "ab" reports the
        // String "ab".
        return ((CharKeyWrapper)this.entry.getKey()).toString();
    }

    @Override
    public final Object getValue() {
        return ((EntryValue)this.entry.getValue()).value;
    }

    @Override
    public final int hashCode() {
        // XOR of key and value hashes, as Map.Entry defines, so it matches other entries equal to
        // this one.
        return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.getValue());
    }

    @Override
    public final Object setValue(Object value) {
        // The old value is read before replacement so it can be returned unwrapped.
        Object oldValue = ((EntryValue)this.entry.getValue()).value;
        EntryValue oldWrapper = (EntryValue)this.entry.getValue();
        // Stores a new EntryValue that keeps the old key string with the new value.
        this.entry.setValue(new EntryValue(oldWrapper.key, value));
        return oldValue;
    }

    @Override
    public final String toString() {
        // Shown as key=value using the unwrapped forms, e.g. "ab=1".
        return this.getKey() + "=" + this.getValue();
    }

    public WrappedEntry(final java.util.Map.Entry entry) {
        this.entry = entry;
    }
}
