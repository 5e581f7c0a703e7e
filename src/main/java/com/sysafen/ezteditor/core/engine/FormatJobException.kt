package com.sysafen.ezteditor.core.engine

/** A format conversion job could not be set up or finished; the message is shown to the user. */
class FormatJobException(
    message: String,
    cause: Throwable? = null,
) : IllegalStateException(message, cause)
