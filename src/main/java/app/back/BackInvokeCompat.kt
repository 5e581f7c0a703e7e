/*
 * Thin wrappers over platform back-navigation, accessibility and Bundle APIs. The dispatcher and
 * callback parameters are typed Any and cast inside, so passing any other type throws
 * ClassCastException.
 */
package app.back

import android.app.Activity
import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResult

object BackInvokeCompat {

    fun getBackDispatcher(activity: Activity): OnBackInvokedDispatcher {
        return activity.onBackInvokedDispatcher
    }

    fun unregisterBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).unregisterOnBackInvokedCallback(callback as OnBackInvokedCallback)
    }

    /**
     * Registers at default priority; unregisterBackCallback must later be given this same callback
     * object to remove it.
     */
    fun registerBackCallback(dispatcher: Any, callback: Any) {
        (dispatcher as OnBackInvokedDispatcher).registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback as OnBackInvokedCallback)
    }

    fun isNodeTextSelectable(info: AccessibilityNodeInfo): Boolean {
        return info.isTextSelectable
    }

    fun getNodeUniqueId(info: AccessibilityNodeInfo): String? {
        return info.uniqueId
    }

    /**
     * Reads the value under key typed as ActivityResult, returning null when the key is absent.
     */
    fun getParcelableResult(bundle: Bundle, key: String): Any? {
        return bundle.getParcelable(key, ActivityResult::class.java)
    }
}
