/*
 * Identifies the dominant language of a text with ML Kit language identification as a suspend
 * call. detect reduces the text to trimmed lines that contain letters, caps that sample, and asks
 * a short-lived identifier client for possible languages. The private awaitTask bridge turns the
 * client's Play services Task into a coroutine result.
 */
package com.sysafen.ezteditor.feature.smartactions

import com.google.android.gms.tasks.Task
import com.google.mlkit.nl.languageid.IdentifiedLanguage
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions
import com.google.mlkit.nl.languageid.LanguageIdentifier
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Detects the dominant text language. The model scans at most the first
 * 4,000 characters of the trimmed lines that contain letters and returns null
 * for very short or undetermined input.
 */
object SmartLanguageDetector {
  /**
   * Passed to the client as its confidence threshold.
   */
  private const val MIN_CONFIDENCE = 0.30
  /**
   * Example: a sample with 23 letters returns null without calling the model.
   */
  private const val MIN_LETTERS = 24
  /**
   * Applied after joining, so the cut can fall mid-line.
   */
  private const val MAX_SAMPLE = 4_000

  internal fun containsLetter(line: String): Boolean = line.any { it.isLetter() }

  /**
   * "und" is the tag ML Kit gives for an undetermined language.
   */
  internal fun isDetermined(language: IdentifiedLanguage): Boolean = language.languageTag != "und"

  suspend fun detect(text: String): SmartDetectedLanguage? {
    val sample = TranslationTextPolicy.languageSample(text)
      .lineSequence()
      .mapNotNull { line ->
        line.trim().takeIf(::containsLetter)
      }
      .joinToString("\n")
      .take(MAX_SAMPLE)
    // Counts letters only, so digits, spaces and punctuation do not help short input pass.
    if (sample.count { it.isLetter() } < MIN_LETTERS) return null
    // use closes the identifier after the awaited result, or after a failure.
    return LanguageIdentification.getClient(
      LanguageIdentificationOptions.Builder()
        .setConfidenceThreshold(MIN_CONFIDENCE.toFloat())
        .build(),
    ).use { identifier: LanguageIdentifier ->
      identifier.identifyPossibleLanguages(sample)
        .awaitTask()
        .filter(::isDetermined)
        .maxByOrNull { it.confidence }
        ?.let { SmartDetectedLanguage(it.languageTag, it.confidence.toDouble()) }
    }
  }
}

private suspend fun <T> Task<T>.awaitTask(): T = suspendCancellableCoroutine { continuation ->
  addOnSuccessListener { result -> if (continuation.isActive) continuation.resume(result) }
  addOnFailureListener { error -> if (continuation.isActive) continuation.resumeWithException(error) }
  // A cancelled Task cancels the waiting coroutine, so detect throws CancellationException.
  addOnCanceledListener { continuation.cancel() }
}
