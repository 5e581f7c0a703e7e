package com.sysafen.ezteditor.core.common

/**
 * Handle of a native ad request made through [ZensaTor.load]; [cancel] drops the request so its
 * callbacks no longer run.
 */
fun interface NativeAdLoad {
    fun cancel()

    companion object {
        /** Handle for a request that was never made (ad-free users, no placement); cancelling it does nothing. */
        @JvmField
        val NONE: NativeAdLoad = NativeAdLoad { }
    }
}
