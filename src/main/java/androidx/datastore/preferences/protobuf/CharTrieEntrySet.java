package androidx.datastore.preferences.protobuf;

import io.filter.CharTrieMap;
import io.filter.EntryIterator;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * A set view that one owner hands out; the kind says whose:
 * <ul>
 * <li>1, from CharTrieMap: its entry set. Entries show the String key and the plain value (the
 * map stores both wrapped); removing through the iterator removes from the map.</li>
 * </ul>
 */
public final class CharTrieEntrySet extends AbstractSet {
    public final Object owner;
    public final int kind;

    public CharTrieEntrySet(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        CharTrieMap map = (CharTrieMap) owner;
        EntryIterator entries = new EntryIterator(map.map.size());
        entries.iterator = map.map.entrySet().iterator();
        return entries;
    }

    @Override
    public int size() {
        return ((CharTrieMap) owner).map.size();
    }
}
