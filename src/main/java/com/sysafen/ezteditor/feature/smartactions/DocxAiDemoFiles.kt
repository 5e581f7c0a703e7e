/*
 * Groups the source, output and request/response JSON files with their demo result.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.io.File

data class DocxAiDemoFiles(
    val sourceFile: File,
    val outputFile: File,
    val requestJsonFile: File,
    val responseJsonFile: File,
    val result: DocxAiDemoResult
)
