/*
 * Holds what one storage walk found and how far it got.
 */
package docs.scan

import java.io.File

data class ScanResult(
    val files: List<File>,
    val dirCount: Int,
    val visitedFiles: Int,
    val durationMs: Long,
    val completed: Boolean
)
