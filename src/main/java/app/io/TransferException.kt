/*
 * An IOException whose extra constructors compose messages from a source and an optional
 * destination file, or from a message and a status code.
 */
package app.io

import java.io.File
import java.io.IOException

class TransferException : IOException {
    /**
     * Gives "/a -> /b: failed", or "/a: failed" when file is null.
     */
    constructor(url: File, file: File?, message: String) : super(
        StringBuilder(url.toString()).apply {
            if (file != null) {
                append(" -> $file")
            }
        }.append(": $message").toString()
    )
    constructor(message: String, code: Int, e: IOException) : super(
        StringBuilder(message).append(", status code: $code").toString(), e
    )
    constructor() : super()
    constructor(s: String?) : super(s)
    constructor(s: String?, throwable: Throwable?) : super(s, throwable)
}
