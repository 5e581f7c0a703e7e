package errors

/**
 * Failure while checking or downloading an on-device model (bad hash, missing files, storage
 * errors); callers turn it into a failed Task.
 */
open class ModelException(message: String?, cause: Throwable? = null) : Exception(message, cause)
