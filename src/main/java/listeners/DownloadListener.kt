package listeners

/**
 * Handed to a model download manager when an update download starts, so the party that asked
 * for the model can be reached while it downloads.
 */
interface DownloadListener
