/*
 * Reports the outcome of AI feature calls as event strings to one installed sink, and drops events
 * while no sink is installed. trackApiCall wraps a suspend block and records success or fail
 * depending on how the block ends.
 */
package com.sysafen.ezteditor.core.common

import java.util.concurrent.CancellationException

object AiFeatureAnalytics {
    fun interface Sink {
        fun trackingEvent(event: String)
    }

    @Volatile private var sink: Sink? = null

    @JvmStatic
    fun install(sink: Sink) {
        this.sink = sink
    }

    @JvmStatic
    fun result(feature: AiFeatureName, fileType: AiFeatureFileType, success: Boolean) {
        val status = if (success) "success" else "fail"
        sink?.trackingEvent("${feature.eventValue}_${fileType.eventValue}_$status")
    }

    suspend fun <T> trackApiCall(
        feature: AiFeatureName,
        fileType: AiFeatureFileType,
        block: suspend () -> T,
    ): T =
        try {
            block().also { result(feature, fileType, success = true) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            result(feature, fileType, success = false)
            throw e
        }

    internal fun clearForTests() {
        sink = null
    }
}
