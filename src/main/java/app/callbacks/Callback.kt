package app.callbacks

/**
 * Marks app.util.TypedHolder as a value callers may hand on as a plain callback object; no
 * caller invokes anything through this type, it only tells such holders apart by type.
 */
interface Callback
