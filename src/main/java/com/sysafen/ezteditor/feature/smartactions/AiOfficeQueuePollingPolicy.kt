package com.sysafen.ezteditor.feature.smartactions

/**
 * Timing controls for queue job polling.
 *
 * @property intervalMillis Delay between status checks. Use zero for immediate polling.
 * @property timeoutMillis Maximum wait before timing out.
 */
data class AiOfficeQueuePollingPolicy(
    val intervalMillis: Long = 1_500L,
    val timeoutMillis: Long = 4L * 60L * 1_000L,
) {
    /**
     * Invalid values throw IllegalArgumentException at construction. A zero interval is allowed, a
     * zero timeout is not.
     */
    init {
        require(intervalMillis >= 0L) { "Queue polling interval must not be negative." }
        require(timeoutMillis > 0L) { "Queue polling timeout must be positive." }
    }
}
