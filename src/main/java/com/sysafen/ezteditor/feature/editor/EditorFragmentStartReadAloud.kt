/*
 * Runs one read-aloud load, numbered by generation, against the fragment's shared readAloudRequest
 * counter. Each suspend step is followed by a check that this generation is still the latest, so a
 * superseded request never touches the fragment's state. Only the winning request sets the loading
 * and active flags, binds the progress bar and starts the controller.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.feature.smartactions.SmartLanguageDetector
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the paragraphs to read, detects their language from a sample of up to
 * 4000 characters and starts the read-aloud controller, unless a newer request
 * has superseded this one.
 */
internal suspend fun EditorFragment.loadReadAloud(generation: Int) {
    val paragraphs = try {
        viewModel.readAloudParagraphs()
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine ends as cancelled rather than showing an error
        // toast.
        throw error
    } catch (error: Throwable) {
        // A stale request leaves the loading flag and toast to the newer one.
        if (generation == readAloudRequest) {
            readAloudLoading = false
            showToast(error.message ?: getString(R.string.ed_read_aloud_speak_error), 4200L)
        }
        return
    }
    if (generation != readAloudRequest) return
    if (paragraphs.isEmpty()) {
        readAloudLoading = false
        showToast(getString(R.string.ed_read_aloud_no_text), 3600L)
        return
    }
    // Example: paragraphs of 3000 and 2000 characters give 3000, then a newline (3001), then 999
    // more characters, ending at exactly 4000.
    val sample = buildString {
        paragraphs.forEach { paragraph ->
            if (length < 4000) {
                if (isNotEmpty()) append('\n')
                append(paragraph.text.take(4000 - length))
            }
        }
    }
    // A thrown error or a null result both become an empty tag, which then falls back to the
    // default locale.
    val detectedTag = runCatching {
        SmartLanguageDetector.detect(sample)?.tag
    }.getOrNull().orEmpty()
    val languageTag = detectedTag.ifBlank { Locale.getDefault().toLanguageTag() }
    // Rechecked before any state changes so a superseded request cannot start playback.
    if (generation != readAloudRequest) return
    readAloudLoading = false
    readAloudActive = true
    readAloudParagraphs = paragraphs
    readAloudBar.bind(ReadAloudProgress(ReadAloudState.INITIALIZING, paragraphCount = paragraphs.size))
    renderUiState(viewModel.uiState.value)
    readAloudController.start(paragraphs.map { it.text }, languageTag)
}
