package com.sysafen.ezteditor.core.common

// Giữ một hành động chờ; pendingOpenAds() chạy hành động đó nếu đã được cài.
object ExternalOpenAdsBridge {

    @Volatile private var pendingAction: Runnable? = null

    @JvmStatic
    fun install(action: Runnable) {
        pendingAction = action
    }

    @JvmStatic
    fun pendingOpenAds() {
        // The action stays installed, so every call runs it again.
        pendingAction?.run()
    }
}
