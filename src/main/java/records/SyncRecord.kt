package records

/**
 * A record that a [syncing.Synchronizer] writes to its store; its identity and content are the
 * store's concern.
 */
interface SyncRecord
