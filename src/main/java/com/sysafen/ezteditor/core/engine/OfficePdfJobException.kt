/*
 * Exception that holds a message and an optional underlying cause, which defaults to none.
 */
package com.sysafen.ezteditor.core.engine

class OfficePdfJobException(
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
