/*
 * Writes a generated action result under filesDir/converted/smart-actions and builds an output
 * pointing at it. It first checks for cancellation and non-empty bytes, then picks a free name
 * with the runner's collisionSafeFile. The bytes go to a hidden staging file, which is synced,
 * checked for length and renamed into place. The staging file is removed on every exit path, and
 * the output also carries spellcheckReview.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

private suspend fun SmartActionRunner.persist(
    generated: SmartActionRunner.Generated,
    actionId: SmartActionId,
): SmartActionOutput {
    // Throws CancellationException before any folder or file is touched if the coroutine was
    // cancelled.
    currentCoroutineContext().ensureActive()
    check(generated.bytes.isNotEmpty()) { "The action returned an empty file." }
    val folder = File(context.filesDir, "converted/smart-actions").apply { mkdirs() }
    val destination = collisionSafeFile(folder, generated.name)

    // Write to a staging file, force it to storage, then rename it to the final name,
    // so a partially written file never carries a user-visible name.
    val staging = File(folder, ".${destination.name}.${System.nanoTime()}.pending")
    try {
        FileOutputStream(staging).use { output ->
            output.write(generated.bytes)
            output.fd.sync()
        }
        // Catches a short write, for example 0 bytes on disk for a 4,096-byte result.
        check(staging.length() == generated.bytes.size.toLong()) {
            "The output file was not written completely."
        }
        // renameTo returns false instead of throwing, and check turns that into
        // IllegalStateException.
        check(staging.renameTo(destination)) { "Cannot publish the Smart Action result." }
    } finally {
        // After a successful rename the staging path no longer exists, so only failed attempts
        // delete a file.
        if (staging.exists()) staging.delete()
    }
    return SmartActionOutput(
        absolutePath = destination.absolutePath,
        displayName = destination.name,
        mimeType = generated.mime,
        actionId = actionId,
        resultSummary = generated.resultSummary,
        resultDetails = generated.resultDetails,
        inlineContent = generated.inlineContent,
        serverDocumentId = generated.serverDocumentId,
        spellingIssues = generated.spellingIssues,
        spellcheckReview = generated.spellcheckReview,
    )
}
