package validation

/** Thrown when a name given for an element clashes with a name already in use. */
class IllegalNameException(message: String) : IllegalArgumentException(message)
