package io

import java.io.File

/**
 * A path split into its root (e.g. "/") and the names below it, one File per segment:
 * "/a/b" gives root "/" and segments "a" and "b".
 */
data class FilePathComponents(val segments: List<File>, val root: File)
