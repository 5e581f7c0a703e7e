package collection;

/**
 * The value stored for one key of a char-trie map, together with the key itself, so that a
 * lookup by prefix can report which key it matched.
 */
public final class EntryValue {

    public final String key;
    public final Object value;

    public EntryValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
