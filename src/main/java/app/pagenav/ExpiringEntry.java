/*
 * Holds a fixed expiry time with a mutable value and next link; one constructor takes two strings,
 * the other a weak reference and a following entry.
 */
package app.pagenav;

import java.lang.ref.WeakReference;

public final class ExpiringEntry {
    public final long expiry;
    public Object value;
    public Object next;

    public ExpiringEntry(String value, String next, long expiry) {
        this.value = value;
        this.next = next;
        this.expiry = expiry;
    }

    public ExpiringEntry(long expiry, WeakReference value, ExpiringEntry next) {
        this.expiry = expiry;
        this.value = value;
        this.next = next;
    }
}
