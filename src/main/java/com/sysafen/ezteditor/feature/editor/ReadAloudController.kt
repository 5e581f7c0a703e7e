package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.media.AudioAttributes
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * TextToSpeech wrapper that reads a paragraph list aloud as a chain of short
 * utterances, each at most [MAX_CHUNK_CHARS] characters long.
 *
 * Threading contract:
 * - All control methods ([start], [pause], [resume], [togglePause], [cycleRate],
 *   [shutdown]) must be called on the main thread.
 * - TTS callbacks are re-posted to the main handler before touching any
 *   controller state.
 *
 * The controller publishes immutable [ReadAloudProgress] snapshots through
 * [Listener].
 */
class ReadAloudController(context: Context, private val listener: Listener) {

    /** Receives every state and progress change. */
    interface Listener {
        fun onProgress(progress: ReadAloudProgress)

        /** Scroll target: which document paragraph is currently being spoken. */
        fun onParagraphChanged(paragraphIndex: Int)

        fun onFinished()

        fun onError(message: String)
    }

    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    private var engine: TextToSpeech? = null
    private var initialized = false

    /** Bumped by [stop] and [start]; callbacks stamped with an older value are ignored. */
    private var session = 0

    private var paragraphs: List<String> = emptyList()
    private var units: List<ReadAloudUnit> = emptyList()
    private var unitIndex = 0
    private var lastParagraphIndex = -1
    private var requestedLanguageTag = ""
    private var state = ReadAloudState.IDLE
    private var rateIndex = 1

    fun shutdown() {
        // Stop runs before shutdown so that callbacks still pending see a new session and do
        // nothing.
        stop()
        engine?.shutdown()
        engine = null
        initialized = false
    }

    /** (Re)starts playback from the beginning of [paragraphs]. */
    fun start(paragraphs: List<String>, languageTag: String) {
        stop()
        // Empty input leaves the state IDLE without publishing.
        if (paragraphs.isEmpty()) return
        this.paragraphs = paragraphs
        requestedLanguageTag = languageTag
        // Leaves 32 characters of headroom under the engine's input limit, and never goes below 80
        // because ReadAloudPlan.build requires at least that. For example, a limit of 4000 gives
        // min(3968, 3500) = 3500.
        val limit = minOf(TextToSpeech.getMaxSpeechInputLength() - 32, MAX_CHUNK_CHARS).coerceAtLeast(80)
        units = ReadAloudPlan.build(paragraphs, limit)
        // All-blank paragraphs yield no units and stay IDLE without publishing.
        if (units.isEmpty()) return
        unitIndex = 0
        lastParagraphIndex = -1
        state = ReadAloudState.INITIALIZING
        session++
        publish()
        ensureEngine()
    }

    fun pause() {
        if (state != ReadAloudState.PLAYING) return
        // Resuming re-speaks the current unit from its start, so progress within a chunk is lost.
        engine?.stop()
        state = ReadAloudState.PAUSED
        publish()
    }

    fun resume() {
        if (state != ReadAloudState.PAUSED) return
        speakCurrent()
    }

    fun togglePause() {
        when (state) {
            ReadAloudState.PLAYING -> pause()
            ReadAloudState.PAUSED -> resume()
            else -> Unit
        }
    }

    /** Cycles to the next speed preset and returns the newly selected rate. */
    fun cycleRate(): Float {
        // Starting from 1.0, the presets go 1.2, 1.5, 0.8, then 1.0 again.
        rateIndex = (rateIndex + 1) % RATES.size
        // The engine applies the new rate from the next utterance it speaks.
        engine?.setSpeechRate(RATES[rateIndex])
        publish()
        return RATES[rateIndex]
    }

    /** True unless playback is idle or finished. */
    fun isActive(): Boolean {
        return state != ReadAloudState.IDLE && state != ReadAloudState.FINISHED
    }

    /** Stops playback and invalidates any in-flight async callbacks. */
    fun stop() {
        session++
        engine?.stop()
        paragraphs = emptyList()
        units = emptyList()
        unitIndex = 0
        lastParagraphIndex = -1
        state = ReadAloudState.IDLE
    }

    /** Creates the engine once; initialization then continues asynchronously. */
    private fun ensureEngine() {
        if (initialized) {
            configureAndSpeak()
            return
        }
        // Engine creation is already in flight, so a second engine is never created.
        if (engine != null) return
        var created: TextToSpeech? = null
        created = TextToSpeech(appContext) { status ->
            // The constructor callback typically arrives on the main thread but
            // that is not contractual - hop through the handler so all state
            // mutation and engine calls below run on the main thread regardless.
            mainHandler.post { if (engine === created) onInitResult(session, this, status) }
        }
        engine = created
    }

    /** Applies language + voice policy, then starts speaking the current unit. */
    private fun configureAndSpeak() {
        val tts = engine ?: return
        val locale = Locale.forLanguageTag(requestedLanguageTag).let { tag ->
            // An empty tag resolves to Locale.ROOT; treat a missing language
            // as the system locale.
            if (tag.language.isBlank()) Locale.getDefault() else tag
        }
        val languageResult = tts.setLanguage(locale)
        if (languageResult == TextToSpeech.LANG_MISSING_DATA ||
            languageResult == TextToSpeech.LANG_NOT_SUPPORTED
        ) {
            fail(
                appContext.getString(
                    R.string.ed_read_aloud_language_error,
                    locale.getDisplayLanguage(Locale.getDefault()).ifBlank { locale.toLanguageTag() },
                ),
            )
            return
        }

        // Best offline voice of the same language: exact locale > same script
        // and/or same country > installer-reported quality.
        val bestOfflineVoice = tts.voices?.asSequence()
            ?.filter {
                !it.isNetworkConnectionRequired &&
                    it.locale.language.equals(locale.language, ignoreCase = true)
            }
            ?.maxByOrNull { voice ->
                var score = voice.quality
                if (voice.locale.toLanguageTag().equals(locale.toLanguageTag(), ignoreCase = true)) {
                    // An exact tag match outweighs any script and country bonus (3000 at most).
                    // With en-US requested, an en-US voice of quality 300 scores 10300 and beats
                    // an en-GB voice of quality 400.
                    score += 10_000
                } else {
                    if (locale.script.isNotBlank() && voice.locale.script == locale.script) score += 2_000
                    if (locale.country.isNotBlank() && voice.locale.country == locale.country) score += 1_000
                }
                score
            }
        val installedVoice = tts.voice
        if (bestOfflineVoice != null) {
            // Prefer a usable local voice even if its exact locale differs
            // from the requested tag.
            tts.setVoice(bestOfflineVoice)
        } else if (installedVoice == null ||
            installedVoice.isNetworkConnectionRequired ||
            !installedVoice.locale.language.equals(locale.language, ignoreCase = true)
        ) {
            // The current voice is kept only when it is local and serves this language.
            fail(
                appContext.getString(
                    R.string.ed_read_aloud_offline_voice_error,
                    locale.getDisplayLanguage(Locale.getDefault()).ifBlank { locale.toLanguageTag() },
                ),
            )
            return
        }
        // A rate chosen through cycleRate before the engine existed is applied here.
        tts.setSpeechRate(RATES[rateIndex])
        speakCurrent()
    }

    private fun speakCurrent() {
        val tts = engine ?: return
        val unit = units.getOrNull(unitIndex)
        if (unit == null) {
            finish()
            return
        }
        // Fires once per paragraph, not once per chunk, and not again on resume.
        if (unit.paragraphIndex != lastParagraphIndex) {
            lastParagraphIndex = unit.paragraphIndex
            listener.onParagraphChanged(unit.paragraphIndex)
        }
        state = ReadAloudState.PLAYING
        publish()
        // The id stamps the session and unit, e.g. "3:0". Callbacks compare it with the current
        // pair and drop any mismatch.
        val utteranceId = "$session:$unitIndex"
        // QUEUE_FLUSH keeps at most one utterance queued. The next unit is only spoken from
        // onDone, so a resume or restart drops anything pending.
        val queued = tts.speak(unit.text, TextToSpeech.QUEUE_FLUSH, Bundle(), utteranceId)
        if (queued == TextToSpeech.ERROR) {
            fail(appContext.getString(R.string.ed_read_aloud_speak_error))
        }
    }

    private fun finish() {
        state = ReadAloudState.FINISHED
        publish()
        listener.onFinished()
    }

    private fun fail(message: String) {
        // Stops first so that state is IDLE and older callbacks are stale before the listener sees
        // the error.
        stop()
        listener.onError(message)
    }

    private fun publish() {
        // After stop() the units are empty and lastParagraphIndex is -1, so this falls back to
        // paragraph 0.
        val paragraphIndex = units.getOrNull(unitIndex)?.paragraphIndex ?: lastParagraphIndex.coerceAtLeast(0)
        listener.onProgress(
            ReadAloudProgress(
                state = state,
                paragraphIndex = paragraphIndex,
                paragraphCount = paragraphs.size,
                preview = paragraphs.getOrElse(paragraphIndex) { "" }
                    .replace(Regex("\\s+"), " ")
                    .take(PREVIEW_CHARS),
                rate = RATES[rateIndex],
            ),
        )
    }

    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) = Unit

        override fun onDone(utteranceId: String?) {
            mainHandler.post {
                // Skips stale sessions and paused playback. After pause() calls engine.stop(), a
                // late onDone for the interrupted unit must not advance.
                if (utteranceId != "$session:$unitIndex" || state != ReadAloudState.PLAYING) return@post
                if (unitIndex < units.lastIndex) {
                    unitIndex++
                    speakCurrent()
                } else {
                    finish()
                }
            }
        }

        // The one-argument overload is deprecated but still has to be
        // overridden. Both overloads funnel into one handler.
        @Suppress("OVERRIDE_DEPRECATION")
        override fun onError(utteranceId: String?) {
            onSpeechError(utteranceId)
        }

        // The error code is ignored, so every error fails the same way.
        override fun onError(utteranceId: String?, errorCode: Int) {
            onSpeechError(utteranceId)
        }

        private fun onSpeechError(utteranceId: String?) {
            mainHandler.post {
                if (utteranceId == "$session:$unitIndex" && state == ReadAloudState.PLAYING) {
                    fail(appContext.getString(R.string.ed_read_aloud_speak_error))
                }
            }
        }
    }

    companion object {
        /**
         * The engine's init result [status] for the start stamped [stamp], on the main thread:
         * a failed init releases the engine and fails a waiting session; a successful one marks
         * the engine ready and, if a session is waiting, configures it and starts speaking.
         */
        @JvmStatic
        fun onInitResult(stamp: Int, controller: ReadAloudController, status: Int) {
            if (status != TextToSpeech.SUCCESS) {
                controller.engine?.shutdown()
                controller.engine = null
                if (stamp != controller.session || controller.state != ReadAloudState.INITIALIZING) return
                controller.fail(controller.appContext.getString(R.string.ed_read_aloud_init_error))
                return
            }
            controller.initialized = true
            // Registered before the first speak so that the first utterance's onDone is
            // delivered.
            controller.engine?.setOnUtteranceProgressListener(controller.progressListener)
            controller.engine?.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build(),
            )
            if (stamp != controller.session || controller.state != ReadAloudState.INITIALIZING) return
            controller.configureAndSpeak()
        }

        private const val MAX_CHUNK_CHARS = 3500
        private const val PREVIEW_CHARS = 120
        private val RATES = floatArrayOf(0.8f, 1.0f, 1.2f, 1.5f)
    }
}
