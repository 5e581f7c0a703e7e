package ids;

import java.util.HashMap;

/**
 * Hands out small, stable int ids for string keys (e.g. form widget keys like "p2|t7|nA|#0"), so
 * that the UI can refer to a widget by id while its key may change after a rename. Id 0 means
 * "no id" and is never issued. Thread-safe.
 */
public final class Block {

    private final HashMap<String, Integer> idsByKey;
    private final HashMap<Integer, String> keysById;
    private int lastId;

    /**
     * @param start the ids issued begin after this value (0 gives 1, 2, 3 ...)
     * @param capacity expected number of keys
     */
    public Block(byte start, int capacity) {
        this.lastId = start;
        this.idsByKey = new HashMap<>(capacity);
        this.keysById = new HashMap<>(capacity);
    }

    /** The id bound to {@code key}, binding a new one when there is none. */
    public synchronized int obtain(String key) {
        Integer id = idsByKey.get(key);
        if (id != null) {
            return id;
        }
        int next = ++lastId;
        idsByKey.put(key, next);
        keysById.put(next, key);
        return next;
    }

    /** The id bound to {@code key}, or 0 when it has none. */
    public synchronized int idFor(String key) {
        Integer id = idsByKey.get(key);
        return id == null ? 0 : id;
    }

    /** The key bound to {@code id}, or null when the id is not bound. */
    public synchronized String keyFor(int id) {
        return keysById.get(id);
    }

    /** Frees {@code key} and the id bound to it. */
    public synchronized void unbind(String key) {
        Integer id = idsByKey.remove(key);
        if (id != null) {
            keysById.remove(id);
        }
    }

    /**
     * Moves id {@code id} to {@code key} (after a rename); false, changing nothing, when the key
     * already belongs to another id or the id was never issued.
     */
    public synchronized boolean bind(int id, String key) {
        if (id <= 0 || id > lastId) {
            return false;
        }
        Integer holder = idsByKey.get(key);
        if (holder != null && holder != id) {
            return false;
        }
        String old = keysById.put(id, key);
        if (old != null && !old.equals(key)) {
            idsByKey.remove(old);
        }
        idsByKey.put(key, id);
        return true;
    }

    /** Forgets every key and id. */
    public synchronized void clear() {
        idsByKey.clear();
        keysById.clear();
    }
}
