package io

import java.io.File

/** File helpers for the cached copies of documents handed to the smart actions. */
object CacheFiles {

    /** The file [name] inside [dir] (not created). */
    @JvmStatic
    fun childFile(dir: File, name: String): File = File(dir, name)

    /** Replaces the content of [file] with [bytes]. */
    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray) {
        file.writeBytes(bytes)
    }
}
