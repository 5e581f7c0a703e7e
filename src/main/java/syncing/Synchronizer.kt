package syncing

import records.SyncRecord

/**
 * Writes records into [store] and tells [listener] when a write changed what the store holds,
 * so views that show the store refresh only when there is something new.
 */
class Synchronizer(@JvmField val store: Store, @JvmField val listener: Listener?) {

    /** Where the records go. */
    interface Store {
        /** Stores [record]; true when the store changed (a new or a different record). */
        fun insert(record: SyncRecord): Boolean
    }

    /** Hears about changes of the store. */
    fun interface Listener {
        fun onChanged()
    }
}
