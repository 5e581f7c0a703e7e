package signing

/**
 * A signature could not be computed or checked, e.g. because the key does not fit the algorithm;
 * unchecked, so stream callbacks can throw it.
 */
class SigningException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
