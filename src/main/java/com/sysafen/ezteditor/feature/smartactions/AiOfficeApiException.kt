package com.sysafen.ezteditor.feature.smartactions

/** The AI Office service answered with an error, a malformed result, or not in time; the message says which. */
class AiOfficeApiException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
