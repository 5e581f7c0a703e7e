package events

/**
 * Posted on the EventBus when documents on the device changed (added, removed or renamed), so
 * the home screen re-reads its file lists.
 */
class DocumentChangeEvent
