package com.sysafen.ezteditor.core.engine

/** A document could not be converted to the requested format; the message says why. */
class FormatConversionException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
