package com.sysafen.ezteditor.core.common

import android.view.View

/**
 * release has a no-op default, so implementers need only load.
 */
interface ZensaTor {
    // Nạp quảng cáo cho placement; kết quả báo qua onLoaded hoặc onFailed.
    fun load(placement: String, onLoaded: (View) -> Unit, onFailed: (Throwable?) -> Unit)
        : NativeAdLoad

    // Mặc định không làm gì.
    fun release(adView: View) {}
}
